// Stand-in for the cameraview fork's com.otaliastudios.cameraview.Mode (the fork is not served): what a
// CameraView takes, pictures or videos.
package com.otaliastudios.cameraview;

public enum Mode {
    PICTURE,
    VIDEO
}
