// Stand-in for the cameraview fork's com.otaliastudios.cameraview.VideoResult (the fork is not served):
// the finished take CameraView hands to CameraListener.onVideoTaken.
package com.otaliastudios.cameraview;

import java.io.File;

public class VideoResult {

    private final File mFile;

    VideoResult(File file) {
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }
}
