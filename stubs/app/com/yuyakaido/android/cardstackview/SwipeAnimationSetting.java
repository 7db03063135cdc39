/*
 * Stand-in for com.yuyakaido.android:card-stack-view (2.3.x, androidx build), which no
 * registry here serves: only the members ActivityCardAll uses, plus what a manual swipe needs.
 */
package com.yuyakaido.android.cardstackview;

/**
 * Only the type is used (an unassigned field of ActivityCardAll).
 */
public class SwipeAnimationSetting {
}
