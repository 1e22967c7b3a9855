// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.offline.StreamKey (not served at this API):
// the key of one stream of a downloaded manifest.
package com.google.android.exoplayer2.offline;

public final class StreamKey {

    public final int periodIndex;
    public final int groupIndex;
    public final int trackIndex;

    public StreamKey(int periodIndex, int groupIndex, int trackIndex) {
        this.periodIndex = periodIndex;
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
    }
}
