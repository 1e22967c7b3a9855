// Stand-in for the cameraview fork's com.otaliastudios.cameraview.CameraListener (the fork is not
// served): the callbacks the app overrides. As in the library, the defaults do nothing; CameraView calls
// them on the main looper.
package com.otaliastudios.cameraview;

public abstract class CameraListener {

    public void onCameraError(CameraException exception) {
    }

    public void onVideoTaken(VideoResult result) {
    }
}
