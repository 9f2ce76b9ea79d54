/*
 * Stand-in for the capture activity of the maker's camera library (not served by any registry). It
 * owns the camera view: opens the camera when the activity resumes, releases it when it pauses,
 * restarts the preview on message 2 and switches cameras. No video is recorded by this stand-in.
 */
package jp.co.cyberagent.android.gpuimage.export;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;

public abstract class CameraCaptureActivity extends Activity {
    /** The camera view. */
    protected CameraGLSurfaceView p;
    /** Camera container width and height, set by the host after layout. */
    protected int n, o;
    /** x: fill light in use; r: the last recording failed. */
    protected boolean x, r;

    /** Message 2 (re)starts the preview once layout has sized it. */
    protected Handler q = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2 && p != null) {
                p.startPreview();
            }
        }
    };

    /**
     * Sets up the camera view: the back camera first when backFirst, else the front one; the
     * host's screen stays on while the camera shows.
     */
    protected void a(CameraGLSurfaceView view, Activity host, boolean backFirst) {
        p = view;
        p.setFrontFacing(!backFirst);
        host.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** The size and capture mode the host wants. */
    protected void a(int width, int height, CameraGLSurfaceView.EnumCameraCaptureState state) {
        p.setDesiredSize(width, height, state);
    }

    /** Called when a recording fails; the host cleans up. */
    protected abstract void d();

    /** Switches between the back and the front camera; the view reports e() when done. */
    protected void i() {
        p.setIsSwitchCamera(true);
        p.switchCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (p != null) {
            p.openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (p != null) {
            p.releaseCamera();
        }
    }
}
