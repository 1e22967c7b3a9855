// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.MediaSource (not served at this API):
// the type a player is prepared with.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
