// Stand-in for ExoPlayer 2.x, which no registry here serves: only what MainActivity calls.
package com.google.android.exoplayer2.upstream;

/**
 * Empty here, unlike ExoPlayer's BandwidthMeter.
 */
public final class DefaultBandwidthMeter {}
