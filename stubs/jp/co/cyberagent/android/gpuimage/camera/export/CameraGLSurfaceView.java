/*
 * Stand-in for the camera view of the maker's camera library (not served by any registry). It is a
 * device and renderer stand-in, plain: it draws no preview (a dark plain View) and only keeps the
 * filter type, level and soften it is given. The camera work is real, through android.hardware.Camera:
 * open, release, switch, flash modes, preview size, preview start/stop and taking the JPEG.
 */
package jp.co.cyberagent.android.gpuimage.camera.export;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

public class CameraGLSurfaceView extends View {
    private static final String TAG = "CameraGLSurfaceView";

    /** Capture callback. */
    public interface b {
        /** The JPEG bytes of a shot. */
        void a(byte[] data);

        /** The count of a recording or burst. */
        void a(int num);

        /** Whether the wait indicator blinks. */
        void a(boolean blink);
    }

    /** Operate callback. */
    public interface c {
        /** The camera is open and previewing. */
        void b();

        /** The switch to the other camera is done. */
        void e();

        /** A camera operation failed. */
        void a(String msg, Exception ex);
    }

    public enum EnumCameraCaptureState {
        STATE_TAKE_PHOTO, STATE_RECORD_VIDEO
    }

    public enum EnumPreviewRatio {
        Ratio_none, Ratio_one2one, Ratio_four2three
    }

    private Camera camera;
    private boolean frontFacing;
    private b captureCallback;
    private c operateCallback;
    private boolean takingPhoto;
    private boolean switchingCamera;
    private boolean soundOn;
    private boolean useAutoFocus;
    private int displayOrientation;
    private int desiredWidth, desiredHeight;
    private EnumCameraCaptureState captureState = EnumCameraCaptureState.STATE_TAKE_PHOTO;
    private EnumPreviewRatio previewRatio = EnumPreviewRatio.Ratio_none;
    private int containerWidth, containerHeight;
    private float[] videoBgColor = new float[3];
    private GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE filterType;
    private float filterLevel;
    private float softenLevel;

    public CameraGLSurfaceView(Context context) {
        this(context, null);
    }

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(24, 24, 24));
    }

    public void setCameraCaptureCallBack(b callback) {
        captureCallback = callback;
    }

    public void setCameraOperateCallBack(c callback) {
        operateCallback = callback;
    }

    /** Which camera open() picks: the front one when true. */
    public void setFrontFacing(boolean front) {
        frontFacing = front;
    }

    /** Whether the open camera (or the one open() will pick) faces the user. */
    public boolean isFrontFacing() {
        return frontFacing;
    }

    /**
     * Opens the camera of the chosen facing, applies orientation, sound and focus, starts the
     * preview and reports b(); a failure is reported through a(msg, ex).
     */
    public void openCamera() {
        if (camera != null) {
            return;
        }
        int id = findCameraId(frontFacing);
        if (id < 0) {
            fail("no camera", new RuntimeException("no camera available"));
            return;
        }
        try {
            camera = Camera.open(id);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            frontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            camera.setDisplayOrientation(displayOrientation);
            camera.enableShutterSound(soundOn);
            applyFocusMode();
            camera.startPreview();
        } catch (RuntimeException e) {
            releaseCamera();
            fail("open camera failed", e);
            return;
        }
        if (operateCallback != null) {
            operateCallback.b();
        }
    }

    /** Stops the preview and frees the camera. */
    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        takingPhoto = false;
    }

    /** Reopens with the camera of the other facing and reports e(). */
    public void switchCamera() {
        releaseCamera();
        frontFacing = !frontFacing;
        openCamera();
        if (camera != null && operateCallback != null) {
            operateCallback.e();
        }
    }

    private static int findCameraId(boolean front) {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == front) {
                return i;
            }
        }
        return count > 0 ? 0 : -1;
    }

    private void applyFocusMode() {
        Camera.Parameters params = camera.getParameters();
        List<String> modes = params.getSupportedFocusModes();
        if (useAutoFocus && modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(params);
        }
    }

    private void fail(String msg, Exception e) {
        Log.e(TAG, msg, e);
        if (operateCallback != null) {
            operateCallback.a(msg, e);
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /** The open camera's supported flash modes; empty when closed or without flash. */
    public ArrayList<String> getFlashLightList() {
        ArrayList<String> list = new ArrayList<String>();
        if (camera != null) {
            List<String> modes = camera.getParameters().getSupportedFlashModes();
            if (modes != null) {
                list.addAll(modes);
            }
        }
        return list;
    }

    /** Sets the flash mode in the open camera's parameters. */
    public void setCameraFlashlight(String mode) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(mode);
            camera.setParameters(params);
        }
    }

    /** The open camera's preview width (its long side), 0 while closed. */
    public int getPreviewWidth() {
        return camera == null ? 0 : camera.getParameters().getPreviewSize().width;
    }

    /** The open camera's preview height, 0 while closed. */
    public int getPreviewHeight() {
        return camera == null ? 0 : camera.getParameters().getPreviewSize().height;
    }

    /** The size and mode the host asks for. */
    public void setDesiredSize(int width, int height, EnumCameraCaptureState state) {
        desiredWidth = width;
        desiredHeight = height;
        captureState = state;
    }

    public int getDesiredWidth() {
        return desiredWidth;
    }

    public int getDesiredHeight() {
        return desiredHeight;
    }

    /**
     * Takes a picture; the JPEG bytes go to the capture callback's a(byte[]). Ignored while a
     * shot is in progress or the camera is closed.
     */
    public void takePhoto() {
        if (camera == null || takingPhoto || captureState != EnumCameraCaptureState.STATE_TAKE_PHOTO) {
            return;
        }
        takingPhoto = true;
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    if (captureCallback != null) {
                        captureCallback.a(data);
                    }
                }
            });
        } catch (RuntimeException e) {
            takingPhoto = false;
            fail("take photo failed", e);
        }
    }

    public boolean getIsTakingPhoto() {
        return takingPhoto;
    }

    public void setIsTakingPhoto(boolean taking) {
        takingPhoto = taking;
    }

    public void setIsSwitchCamera(boolean switching) {
        switchingCamera = switching;
    }

    /** Display orientation of the preview in degrees, applied to the open camera too. */
    public void setCamDisplayOrientation(int degrees) {
        displayOrientation = degrees;
        if (camera != null) {
            camera.setDisplayOrientation(degrees);
        }
    }

    /** Shutter sound on or off, applied when a camera opens. */
    public void setSoundOn(boolean on) {
        soundOn = on;
        if (camera != null) {
            camera.enableShutterSound(on);
        }
    }

    /** Auto focus mode for cameras that support it, applied when a camera opens. */
    public void setUseAutoFocus(boolean use) {
        useAutoFocus = use;
    }

    public EnumPreviewRatio getPreviewRatio() {
        return previewRatio;
    }

    public void setPreviewRatio(EnumPreviewRatio ratio) {
        previewRatio = ratio;
    }

    /** The size of the container the preview sits in. */
    public void setSurfaceContainerSize(int width, int height) {
        containerWidth = width;
        containerHeight = height;
    }

    /** Background colour (0..1 per channel) around the preview; kept, nothing is drawn. */
    public void setVideoBgColor(float r, float g, float b) {
        videoBgColor = new float[]{r, g, b};
    }

    public void setFilterType(GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE type) {
        filterType = type;
    }

    public void setFilterLevel(float level) {
        filterLevel = level;
    }

    public void setSoftenLevel(float level) {
        softenLevel = level;
    }
}
