// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection (not
// served at this API): only its Factory, which carries the bandwidth meter it was made with. The stand-in
// player has no tracks to adapt between.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {

        private final DefaultBandwidthMeter mBandwidthMeter;

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
            mBandwidthMeter = bandwidthMeter;
        }
    }
}
