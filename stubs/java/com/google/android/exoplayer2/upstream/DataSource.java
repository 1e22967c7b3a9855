// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.DataSource (not served at this API):
// only the Factory type the app passes around. The stand-in player reads no data.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
