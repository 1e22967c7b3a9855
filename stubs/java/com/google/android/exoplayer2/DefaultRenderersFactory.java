// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.DefaultRenderersFactory (not served at this
// API). The stand-in player builds no renderers; this only carries the context it was made with.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {

    private final Context mContext;

    public DefaultRenderersFactory(Context context) {
        mContext = context;
    }
}
