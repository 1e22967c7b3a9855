// Stand-in for the cameraview fork's com.otaliastudios.cameraview.Mapper1 (the fork is not served): it
// maps a filter position to the filter. The stand-in's filters are colour tints laid over the preview
// (transparent for none, then sepia, grey, cool and warm).
package com.otaliastudios.cameraview;

import android.graphics.Color;

public class Mapper1 {

    private static final int[] FILTER_TINTS = {
            Color.TRANSPARENT,
            Color.argb(80, 112, 66, 20),
            Color.argb(90, 128, 128, 128),
            Color.argb(70, 0, 90, 200),
            Color.argb(70, 255, 140, 0)
    };

    public int getFilterCount() {
        return FILTER_TINTS.length;
    }

    public int getFilterTint(int position) {
        return FILTER_TINTS[position];
    }
}
