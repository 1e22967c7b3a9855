// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.trackselection.DefaultTrackSelector (not
// served at this API): carries the track selection factory it was made with; the stand-in player selects
// no tracks.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {

    private final TrackSelection.Factory mTrackSelectionFactory;

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
        mTrackSelectionFactory = trackSelectionFactory;
    }
}
