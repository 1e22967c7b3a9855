// Stand-in for the cameraview fork's com.otaliastudios.cameraview.CameraException (the fork is not
// served): the error CameraView hands to CameraListener.onCameraError.
package com.otaliastudios.cameraview;

public class CameraException extends RuntimeException {

    public CameraException(String message) {
        super(message);
    }
}
