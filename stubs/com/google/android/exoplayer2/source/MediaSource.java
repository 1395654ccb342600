// Stand-in for ExoPlayer 2.x, which no registry here serves: only what MainActivity calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    /** Where the media is read from. */
    Uri getUri();
}
