// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.DefaultBandwidthMeter (not served at
// this API). The stand-in player transfers nothing, so there is no bandwidth to estimate: the app only
// constructs it and hands it on.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
