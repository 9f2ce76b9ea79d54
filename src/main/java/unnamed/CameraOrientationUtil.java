package unnamed;

import android.app.Activity;
import android.view.Surface;

/** Orientation of the camera preview on the display. */
public class CameraOrientationUtil {

    /**
     * The Camera.setDisplayOrientation degrees for the front (or back) camera: its sensor
     * orientation against the display's rotation, mirrored for the front camera.
     */
    public static int getDisplayOrientation(Activity activity, boolean front) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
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
        int orientation = RotationUtil.getRotation(front);
        if (front) {
            return (360 - (orientation + degrees) % 360) % 360;
        }
        return (orientation - degrees + 360) % 360;
    }
}
