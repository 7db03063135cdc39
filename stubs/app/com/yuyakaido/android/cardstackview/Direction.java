/*
 * Stand-in for com.yuyakaido.android:card-stack-view (2.3.x, androidx build), which no
 * registry here serves: only the members ActivityCardAll uses, plus what a manual swipe needs.
 */
package com.yuyakaido.android.cardstackview;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum Direction {
    Left,
    Right,
    Top,
    Bottom;

    public static final List<Direction> HORIZONTAL = Collections.unmodifiableList(Arrays.asList(Left, Right));
}
