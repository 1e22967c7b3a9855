// Stand-in for the cameraview fork's com.otaliastudios.cameraview.Camera1 (the fork is not served): the
// one camera engine. Swipes step through Mapper1's filters, wrapping round at both ends, and the open
// CameraView is redrawn with the current filter.
package com.otaliastudios.cameraview;

public class Camera1 {

    private static Camera1 sInstance;

    private final Mapper1 mMapper = new Mapper1();
    private int mFilterPosition;
    private CameraView mPreview;

    private Camera1() {
    }

    public static synchronized Camera1 getInstance() {
        if (sInstance == null)
            sInstance = new Camera1();
        return sInstance;
    }

    public void onSwipeRight() {
        setFilterPosition(mFilterPosition + 1);
    }

    public void onSwipeLeft() {
        setFilterPosition(mFilterPosition - 1);
    }

    int getFilterTint() {
        return mMapper.getFilterTint(mFilterPosition);
    }

    void setPreview(CameraView preview) {
        mPreview = preview;
    }

    void clearPreview(CameraView preview) {
        if (mPreview == preview)
            mPreview = null;
    }

    private void setFilterPosition(int position) {
        int count = mMapper.getFilterCount();
        mFilterPosition = (position % count + count) % count;
        if (mPreview != null)
            mPreview.invalidate();
    }
}
