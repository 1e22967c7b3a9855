// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.trackselection.TrackSelection (not served at
// this API): only the Factory type the app declares.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
