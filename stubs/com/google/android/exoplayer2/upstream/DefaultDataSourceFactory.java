// Stand-in for ExoPlayer 2.x, which no registry here serves: only what MainActivity calls.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    /**
     * Ignores both arguments and creates no sources.
     */
    public DefaultDataSourceFactory(Context context, String userAgent) {}
}
