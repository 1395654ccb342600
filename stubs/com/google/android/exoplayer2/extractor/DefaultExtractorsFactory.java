// Stand-in for ExoPlayer 2.x, which no registry here serves: only what MainActivity calls.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
    private int tsExtractorFlags;

    /**
     * Only stored here; ExoPlayer hands them to its TS extractor.
     */
    public DefaultExtractorsFactory setTsExtractorFlags(int flags) {
        tsExtractorFlags = flags;
        return this;
    }
}
