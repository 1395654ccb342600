// Stand-in for ExoPlayer 2.x, which no registry here serves: only what MainActivity calls.
package com.google.android.exoplayer2.extractor.ts;

public final class DefaultTsPayloadReaderFactory {
    public static final int FLAG_ALLOW_NON_IDR_KEYFRAMES = 1;

    private DefaultTsPayloadReaderFactory() {}
}
