// Stand-in for ExoPlayer 2.x, which no registry here serves: only what MainActivity calls.
// A progressive source: the Uri and the extractors it is to be read with.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;
    private final DefaultExtractorsFactory extractorsFactory;

    private ExtractorMediaSource(Uri uri, DefaultExtractorsFactory extractorsFactory) {
        this.uri = uri;
        this.extractorsFactory = extractorsFactory;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public static final class Factory {
        private DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        /**
         * The data source factory is dropped, unlike ExoPlayer, which reads the stream through it.
         */
        public Factory(DataSource.Factory dataSourceFactory) {}

        public Factory setExtractorsFactory(DefaultExtractorsFactory extractorsFactory) {
            this.extractorsFactory = extractorsFactory;
            return this;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, extractorsFactory);
        }
    }
}
