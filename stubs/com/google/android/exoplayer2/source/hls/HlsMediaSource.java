// Stand-in for ExoPlayer 2.x, which no registry here serves: only what MainActivity calls.
// An HLS source: the Uri of its playlist.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource implements MediaSource {
    private final Uri uri;

    private HlsMediaSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public static final class Factory {
        /**
         * Drops the data source factory, which ExoPlayer loads playlist and segments through.
         */
        public Factory(DataSource.Factory dataSourceFactory) {}

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri);
        }
    }
}
