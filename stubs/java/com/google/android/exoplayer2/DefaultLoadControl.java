// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.DefaultLoadControl (not served at this API).
// The stand-in player loads no media, so there are no buffers to control: the app only constructs it.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
