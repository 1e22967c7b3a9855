package sa.ch.raply.utils.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

public class CameraHelper {

    public static Camera openCamera(int id) {
        return Camera.open(id);
    }

    public static void getCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    /**
     * Degrees the camera image must be turned to stand upright in the activity's current display
     * rotation. Mirroring of the front camera is left to the caller.
     */
    public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        CameraInfo2 info = new CameraInfo2();
        getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * The fields of Camera.CameraInfo that callers read.
     */
    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }
}
