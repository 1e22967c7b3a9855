// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.ui.AspectRatioFrameLayout (not served at this
// API): the frame PlayerView puts its content in, with the resize mode the app sets. The stand-in player
// reports no video size, so there is no aspect ratio to fit and the frame measures as a FrameLayout.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {

    public static final int RESIZE_MODE_FIT = 0;
    public static final int RESIZE_MODE_ZOOM = 4;

    private int mResizeMode = RESIZE_MODE_FIT;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public void setResizeMode(int resizeMode) {
        if (mResizeMode != resizeMode) {
            mResizeMode = resizeMode;
            requestLayout();
        }
    }
}
