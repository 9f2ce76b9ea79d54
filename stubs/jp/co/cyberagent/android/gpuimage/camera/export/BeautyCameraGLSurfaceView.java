/*
 * Stand-in for the beauty camera view of the maker's camera library (not served by any registry):
 * the camera view the camera layout holds. Like CameraGLSurfaceView it draws no preview; the
 * beauty (soften) level is kept by the base class.
 */
package jp.co.cyberagent.android.gpuimage.camera.export;

import android.content.Context;
import android.util.AttributeSet;

public class BeautyCameraGLSurfaceView extends CameraGLSurfaceView {

    public BeautyCameraGLSurfaceView(Context context) {
        super(context);
    }

    public BeautyCameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
