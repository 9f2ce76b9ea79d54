package unnamed;

import android.hardware.Camera;

/** Rotation of the camera shots. */
public class RotationUtil {

    /**
     * The degrees that turn a shot of the front (or back) camera upright: its
     * Camera.CameraInfo.orientation; 0 when there is no such camera.
     */
    public static int getRotation(boolean front) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int wanted = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                return info.orientation;
            }
        }
        return 0;
    }
}
