// Stand-in for ExoPlayer 2.x, which no registry here serves: only what MainActivity calls.
// No renderer is built here: the factory only stands where MainActivity hands one over.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    public DefaultRenderersFactory(Context context, Object drmSessionManager, int extensionRendererMode) {}
}
