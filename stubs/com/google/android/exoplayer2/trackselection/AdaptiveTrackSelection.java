// Stand-in for ExoPlayer 2.x, which no registry here serves: only what MainActivity calls.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {}

    public static final class Factory {
        /**
         * Ignores the meter; ExoPlayer adapts quality by it.
         */
        public Factory(DefaultBandwidthMeter bandwidthMeter) {}
    }
}
