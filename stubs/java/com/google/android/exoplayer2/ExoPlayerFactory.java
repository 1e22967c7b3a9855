// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.ExoPlayerFactory (not served at this API).
// The stand-in player renders nothing, selects no tracks and loads no buffers, so the renderers factory,
// track selector and load control are taken as given and not consulted.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory,
            DefaultTrackSelector trackSelector, DefaultLoadControl loadControl) {
        return new SimpleExoPlayer();
    }
}
