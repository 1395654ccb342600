// Stand-in for ExoPlayer 2.x, which no registry here serves: only what MainActivity calls.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {
    private Util() {}

    public static String getUserAgent(Context context, String applicationName) {
        // Unlike ExoPlayer's, omits the app and library versions.
        return applicationName + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
