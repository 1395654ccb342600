// Stand-in for ExoPlayer 2.x, which no registry here serves: only what MainActivity calls.
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;

    private C() {}
}
