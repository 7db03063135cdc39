/*
 * Stand-in for com.yuyakaido.android:card-stack-view (2.3.x, androidx build), which no
 * registry here serves: only the members ActivityCardAll uses, plus what a manual swipe needs.
 */
package com.yuyakaido.android.cardstackview;

/**
 * Where the cards under the top card show: None stacks them exactly under it,
 * Top lets each one peek out above the card in front of it.
 */
public enum StackFrom {
    None,
    Top
}
