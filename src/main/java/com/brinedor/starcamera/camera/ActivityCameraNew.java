/*
 * Runs a full-screen camera screen that takes a filtered photo, processes it off the UI thread and
 * passes it to the editor activity; it can also send a photo picked from the gallery to the same
 * editor. Buttons, taps, flings and the volume keys drive it: a fling steps through the filter
 * list, the seek bar sets filter strength, the frame button switches between a square and a 4:3
 * preview, and the capture button either shoots at once or runs a countdown that reports back
 * through CaptureHandler messages. A captured frame arrives in a(byte[]), which stops the preview,
 * then rotates, mirrors, scales and optionally square-crops the bitmap on the executor, saves it
 * and starts the editor from the UI thread. Accelerometer and magnetometer readings, registered in
 * onResume and released in onPause, keep currentOrientation current so it can travel with the
 * editor intent. A one-shot layout listener sizes the preview, the bottom bar and the sliding
 * filter panel once the preview size is known.
 */
package com.brinedor.starcamera.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.brinedor.fotoproedit.activity.ProEditAdjustActivity;
import com.brinedor.starcamera.application.InstaCameraApplication;
import com.brinedor.starcamera.camera.adapter.FilterAdapter;
import com.brinedor.starcamera.commonview.CircleProgressBar;
import com.brinedor.starcamera.commonview.EnumState;
import com.brinedor.starcamera.commonview.FilterListView;
import com.brinedor.starcamera.commonview.SAutoBgFrameLayout;
import com.brinedor.starcamera.main.photoselector.SinglePhotoSelectorActivity;
import com.brinedor.tiffany.palette.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.export.CameraCaptureActivity;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

import unnamed.AnalyticsLogger;
import unnamed.BitmapDecoder;
import unnamed.BitmapSaver;
import unnamed.CameraOrientationUtil;
import unnamed.CountdownTimer;
import unnamed.DensityUtil;
import unnamed.ErrorDialogHelper;
import unnamed.FilePathUtil;
import unnamed.FilterCatalog;
import unnamed.FilterItem;
import unnamed.RotationUtil;
import unnamed.ScreenSizeUtil;
import unnamed.PrefUtil;
import unnamed.StorageUtil;
import unnamed.ToastUtil;

public class ActivityCameraNew extends CameraCaptureActivity implements CameraGLSurfaceView.b, CameraGLSurfaceView.c {
    public static String captureStateKey = "capture_state";
    private ImageView switchCameraButton;
    private ImageView flashButton;
    private FrameLayout captureBar;
    private SeekBar filterSeekBar;
    /**
     * Handles both accelerometer and magnetometer events. registerSensors builds a new instance on
     * each call and unregisterSensors detaches it from both sensors.
     */
    SensorEventListener motionListener;
    SensorEventListener rotationListener;
    private Timer timer;
    private FrameLayout bottomActionBar;
    private SAutoBgFrameLayout captureButton;
    private SAutoBgFrameLayout filterButton;
    private SAutoBgFrameLayout galleryButton;
    private ImageView frameButton;
    private boolean pendingFlag = false;
    /**
     * Latest accelerometer values. They stay null until the first accelerometer event, which keeps
     * the orientation code in onSensorChanged idle until then.
     */
    float[] accelValues;
    private String recordPath;
    private String tag = "ActivityCameraNew";
    private FrameLayout previewContainer, noTouchContainer;
    private Button backButton;
    private CircleProgressBar circleProgress;
    private TextView progressText, filterNameText;
    private EnumState.TimeState timeState = EnumState.TimeState.TIME_NONE;
    private ImageView takePicTipView;
    private TimerTick tickTask;
    private TimerHandler tickHandler;
    /**
     * flashIndex is the position of the current flash mode in p.getFlashLightList();
     * flashClickListener advances it and updateFlashIcon applies it.
     */
    private int elapsedSeconds = 0, flashIndex = 0, screenWidth, screenHeight;
    private int idleCount = 0;
    private int capturedCount = 0;
    public int captureCount = 0;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private SensorManager sensorManager;
    private Sensor rotationSensor;
    private ImageView waitingImage;
    private View fillLightView;
    private GestureDetector gestureDetector;
    private CountdownTimer countdown = null;
    private FrameLayout filterContainer;
    private FilterListView filterListView;
    /**
     * getRotationMatrix fills these two 3x3 (nine-float) matrices. getOrientation writes azimuth,
     * pitch and roll in radians into orientationAngles. magneticValues starts as a zeroed array
     * rather than null, so the null check in onSensorChanged passes once any accelerometer reading
     * exists, and getRotationMatrix's return value then decides whether angles are used.
     */
    float[] rotationMatrix = new float[9];
    float[] inclinationMatrix = new float[9];
    float[] magneticValues = new float[3];
    float[] orientationAngles = new float[3];
    private Handler uiHandler = new Handler();
    private long lastTapTime = 0L;
    /**
     * Default filter strength. 0.7 shows as 70 on the 0-100 seek bar, and the value goes both to p
     * and to the editor intent.
     */
    private float filterLevel = 0.7f;
    /**
     * Replaced by the "SelectedInfoId" intent extra in onCreate and by filter list clicks. It is
     * sent to the editor and mapped to a filter type through FilterCatalog.getFilterType.
     */
    private int selectedFilterId = 10000;
    private String selectedFilterName = "OR";
    private TextView filterProgressText;
    private static final SimpleDateFormat photoNameFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);


    //传感器
    private float averagePitch = 0f;
    private float averageRoll = 0f;
    /**
     * averageWindow must stay above pitchHistory and rollHistory because Java runs field
     * initializers in textual order. With the value 1, each history holds a single entry, so
     * smoothAngle returns only the newest reading in whole degrees.
     */
    int averageWindow = 1;
    private float[] pitchHistory = new float[averageWindow];
    private float[] rollHistory = new float[averageWindow];

    /**
     * Orientation codes chosen by computeOrientation and sent to the editor under the "ori" extra.
     * Only their identity matters in this class, and currentOrientation starts as
     * orientationPortrait.
     */
    private final int orientationPortrait = 6;
    private final int orientationUpsideDown = 3;
    private final int orientationNormal = 1;
    private final int orientationLandscape = 8;
    private int currentOrientation = orientationPortrait;

    /**
     * Taken from MediaStore.EXTRA_OUTPUT in the launching intent, if present. hasOutputUri records
     * whether a caller supplied one.
     */
    private Uri outputUri;
    /**
     * Set by animateFilterPanel. It stays true only while a hide animation runs, because the show
     * path clears it straight away.
     */
    private boolean isAnimating = false;

    /* Filter related variables. */
    private GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE beautyFilterType = null;

    /* Resumed/Paused status of this activity. */
    boolean resumed = true;

    //Temp capture button message handler.
    private CaptureHandler messageHandler = new CaptureHandler();

    //SurfaceView event handler.
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return super.onSingleTapUp(motionEvent);
        }

        // GestureDetector calls this only after ruling out a double tap, so a double tap on the
        // preview leaves the filter panel as it is.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            hideFilterIfVisible();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            float x1 = e1.getX();
            float x2 = e2.getX();
            float y1 = e1.getY();
            float y2 = e2.getY();

            // A fling counts as horizontal only when its x travel beats its y travel by more than
            // 50 px. For example, dx = -200 and dy = 40 gives 200 - 40 = 160 > 50, and since x1 -
            // x2 = 200 > 50, the leftward swipe moves the filter list forward (true). Returning
            // false leaves the fling unconsumed.
            if (Math.abs(x2 - x1) - Math.abs(y2 - y1) > 50) {
                if (Math.abs(velocityX) > 0) {
                    if (x1 - x2 > 50) {// 向左手势
                        filterListView.nextOneSelected(true);//选中下一个
                        Log.v(tag, "ScreenSliderRight");
                    } else if (x2 - x1 > 50) {
                        filterListView.nextOneSelected(false);
                        Log.v(tag, "ScreenSliderLeft");
                    }
                }
            }
            return false;
        }
    };

    /**
     * One listener serves the capture, filter, frame, gallery and back buttons, which are told
     * apart by view id.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.btn_capture:
                    handleCaptureButton();
                    FlurryAgent.logEvent("ActivityCamera_BtnShotClicked");

                    break;

                case R.id.btn_filter:
                    // Opens the panel when it is not visible and closes it otherwise.
                    // animateFilterPanel ignores the request while a hide animation is still
                    // running.
                    boolean filterUnderneath = filterContainer.getVisibility() != View.VISIBLE;
                    animateFilterPanel(filterUnderneath);

                    break;

                case R.id.btn_frame:
                    toggleFrameRatio();

                    break;


                case R.id.btn_gallery:
                    FlurryAgent.logEvent("ActivityCamera_PhotoSelectorClicked");

                    Intent galleryIntent = new Intent(ActivityCameraNew.this, SinglePhotoSelectorActivity.class);
                    // The pick result returns to onActivityResult under photoPickRequest.
                    startActivityForResult(galleryIntent, photoPickRequest);
                    break;

                case R.id.btn_back:
                    finish();

                    FlurryAgent.logEvent("ActivityCamera_Back");

                    break;
            }
        }
    };

    private View.OnClickListener flashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Steps through the supported flash modes and wraps around. With three modes, index 2
            // becomes 3 % 3 = 0. An empty list leaves the index alone, and updateFlashIcon has
            // already made the button unclickable in that case.
            if (p.getFlashLightList().size() != 0) {
                flashIndex++;
                flashIndex = flashIndex % p.getFlashLightList().size();
                updateFlashIcon(flashIndex);
                FlurryAgent.logEvent("ActivityCamera_BtnFlash");
            }
        }
    };

    View.OnClickListener switchCameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FlurryAgent.logEvent("ActivityCamera_BtnSwitch");
            // The display orientation is computed for the opposite of the facing p reports now,
            // and set before i() is called. Afterwards the taking-photo flag is cleared and the
            // flash icon is redrawn against the current mode list.
            p.setCamDisplayOrientation(CameraOrientationUtil.getDisplayOrientation(ActivityCameraNew.this, !p.isFrontFacing()));
            i();
            p.setIsTakingPhoto(false);
            updateFlashIcon(flashIndex);
        }
    };

    /**
     * Sensor listeners are removed on every pause; onResume registers fresh ones through
     * registerSensors.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        Log.i(tag, "onPause complete");
        unregisterSensors();
    }

    /**
     * True from construction until the first onPause. After that it follows onResume and onPause.
     */
    public boolean isActivityResumed() {
        return resumed;
    }

    /**
     * Fills screenWidth and screenHeight from the default display. onCreate passes them to a(...)
     * straight afterwards.
     */
    private void readScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android only accepts requestWindowFeature before setContentView, so this order must be
        // kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_camera_new_main);

        if (getIntent()!=null){
            // Missing extras keep the default id 10000.
            selectedFilterId = getIntent().getIntExtra("SelectedInfoId", 10000);
        }


        final BeautyCameraGLSurfaceView cameraView = (BeautyCameraGLSurfaceView) findViewById(R.id.cameraPreview_surfaceView);
        // Both callbacks are attached before the view is handed to super.a; this class implements
        // the CameraGLSurfaceView.b and .c interfaces that receive them.
        cameraView.setCameraCaptureCallBack(this);
        cameraView.setCameraOperateCallBack(this);
        super.a(cameraView, this, true);

        // Shutter sound defaults to off when no preference has been stored yet.
        boolean soundOn = PrefUtil.get(PrefUtil.SOUND_KEY, false);
        p.setSoundOn(soundOn);

        // Initialize background color as white.
        p.setVideoBgColor(1.0f, 1.0f, 1.0f);
        // Must come before the a(...) call below, which reads screenWidth and screenHeight.
        readScreenSize();


        a(screenWidth, screenHeight, CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO);

        // EXTRA_OUTPUT is optional; when it is absent, outputUri stays null and hasOutputUri stays
        // false.
        if (getIntent().getExtras() != null) {
            outputUri = getIntent().getExtras().getParcelable(MediaStore.EXTRA_OUTPUT);
            hasOutputUri = (outputUri != null);
        }

        switchCameraButton = (ImageView) findViewById(R.id.img_switch_camera);
        flashButton = (ImageView) findViewById(R.id.img_flash_camera);
        previewContainer = (FrameLayout) findViewById(R.id.cameraPreview_afl);
        captureBar = (FrameLayout) findViewById(R.id.bar_capturePhoto);
        circleProgress = (CircleProgressBar) findViewById(R.id.circleProgressBar);
        progressText = (TextView) findViewById(R.id.progressBarText);
        filterNameText = (TextView) findViewById(R.id.filterText);
        takePicTipView = (ImageView) findViewById(R.id.takepicTip);
        backButton = (Button) findViewById(R.id.btn_back);
        noTouchContainer = (FrameLayout) findViewById(R.id.notouchcontainer);
        // Hidden at start. a(byte[]) shows it while a capture is processed, and launchEditor hides
        // it again.
        noTouchContainer.setVisibility(View.INVISIBLE);
        waitingImage = (ImageView) findViewById(R.id.img_wait_take_photo);
        fillLightView = findViewById(R.id.view_filllight_use);

        fillLightView.setVisibility(View.INVISIBLE);

        filterContainer = (FrameLayout) findViewById(R.id.ly_filter_container);
        filterListView = (FilterListView) findViewById(R.id.filter_list_view);

        frameButton = (ImageView) findViewById(R.id.btn_frame);
        filterSeekBar = (SeekBar) findViewById(R.id.filter_seekbar);
        filterSeekBar.setMax(100);
        // 0.7 * 100 gives 70. The progress is set before the listener is attached, so this initial
        // value does not fire onProgressChanged.
        filterSeekBar.setProgress((int)(filterLevel * 100));
        filterSeekBar.setOnSeekBarChangeListener(seekBarListener);
        filterProgressText = (TextView) findViewById(R.id.tv_filter_progress);


        captureButton = (SAutoBgFrameLayout) findViewById(R.id.btn_capture);
        filterButton = (SAutoBgFrameLayout) findViewById(R.id.btn_filter);
        galleryButton = (SAutoBgFrameLayout) findViewById(R.id.btn_gallery);
        bottomActionBar = (FrameLayout) findViewById(R.id.bottom_action_bar);

        // Listener fields such as buttonClickListener, touchListener and seekBarListener are
        // non-null here even when declared lower in the class, because field initializers run
        // during construction, before onCreate.
        captureButton.setOnClickListener(buttonClickListener);
        filterButton.setOnClickListener(buttonClickListener);
        galleryButton.setOnClickListener(buttonClickListener);
        backButton.setOnClickListener(buttonClickListener);
        switchCameraButton.setOnClickListener(switchCameraListener);
        flashButton.setOnClickListener(flashClickListener);
        frameButton.setOnClickListener(buttonClickListener);


        tickHandler = new TimerHandler();
        // Does nothing when p is still null.
        configureCamera();

        cameraView.setOnTouchListener(touchListener);
        gestureDetector = new GestureDetector(this, gestureListener);

        // Only registers a layout listener. The real sizing waits for a layout pass in which the
        // preview size is known.
        setupPreviewLayout();

        takePicTipView.setVisibility(View.INVISIBLE);

        setupFilterList();
    }

    /**
     * The adapter is filled from FilterCatalog.getFilterList(), and item clicks go to
     * filterItemListener.
     */
    private void setupFilterList() {
        FilterAdapter adapter = new FilterAdapter(this, FilterCatalog.getFilterList());
        filterListView.setAdapter(adapter);
        filterListView.setCommonListener(filterItemListener);
        Log.v("CameraDebug", " ----- RandomSelected:");
    }

    /**
     * Starts with auto-focus on, strength taken from filterLevel, no filter type and zero
     * softening.
     */
    private void configureCamera() {
        if (p != null) {
            p.setUseAutoFocus(true);
            p.setFilterLevel(filterLevel);
            p.setFilterType(null);
            p.setSoftenLevel(0.f);
        }
    }



    /**
     * Request code for SinglePhotoSelectorActivity, compared in onActivityResult.
     */
    public final int photoPickRequest = 1243;

    private boolean hasOutputUri = false;
    /**
     * Returns true for every event, so the view consumes the whole touch stream. Only events from
     * the preview surface reach the gesture detector.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.cameraPreview_surfaceView) {
                gestureDetector.onTouchEvent(event);
            }
            return true;
        }
    };

    private void hideFilterIfVisible() {
        if (filterContainer.getVisibility() == View.VISIBLE) {
            animateFilterPanel(false);
        }
    }

    /**
     * Square switches to 4:3 with white icons. 4:3 or none switches to square with dark icons. Any
     * other ratio value changes nothing.
     */
    private void toggleFrameRatio() {
        CameraGLSurfaceView.EnumPreviewRatio ratioMode = p.getPreviewRatio();
        if (ratioMode == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one) {
            frameButton.setImageResource(R.drawable.btn_frame_three2four_white);
            p.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three);
            updateRatioIcons(true);
        } else if (ratioMode == CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three || ratioMode == CameraGLSurfaceView.EnumPreviewRatio.Ratio_none) {
            frameButton.setImageResource(R.drawable.btn_frame_one2one);
            p.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one);
            updateRatioIcons(false);
        }
    }

    /**
     * After swapping the back and switch icons, the flash icon is redrawn. updateFlashIcon chooses
     * its colour from the preview ratio that toggleFrameRatio has just set.
     */
    private void updateRatioIcons(boolean whiteIcons) {
        if (whiteIcons) {
            backButton.setBackgroundResource(R.drawable.btn_back_white);
            switchCameraButton.setImageResource(R.drawable.btn_cam_switch_white);
        } else {
            backButton.setBackgroundResource(R.drawable.btn_back);
            switchCameraButton.setImageResource(R.drawable.btn_cam_switch);
        }
        updateFlashIcon(flashIndex);
    }


    /**
     * The view is made visible first so the animation can be seen. When finalVisibility is false,
     * the view is hidden once the animation ends; when true, it stays visible.
     */
    private void animateView(final View target, int anim, final boolean finalVisibility) {
        target.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(InstaCameraApplication.appContext, anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!finalVisibility)
                    target.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        target.startAnimation(animation);
    }

    private void updateFilterLabel(int progress) {
        filterProgressText.setText(String.valueOf(progress));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) filterProgressText.getLayoutParams();
        // Puts the value label over the thumb: margin = dp(40) + (bar width - dp(37)) * progress /
        // 100. For example, with a bar width of 900, dp(37) = 111, dp(40) = 120 and progress 70,
        // the margin is 120 + (int) 552.3 = 672.
        lp.leftMargin = DensityUtil.dpToPx(this, 40) +(int) (((filterSeekBar.getWidth() - DensityUtil.dpToPx(this, 37)) * progress) / 100f);
        filterProgressText.requestLayout();
    }

    /**
     * Callback override. The flash icon refresh is posted to the UI thread because it changes
     * views.
     */
    @Override
    public void b() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateFlashIcon(flashIndex);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A first Back press closes an open filter panel, and only a later press finishes the
        // activity.
        if (filterContainer.getVisibility() == View.VISIBLE) {
            animateFilterPanel(false);
        } else {
            finish();
        }
    }

    /**
     * All three volume keys take a photo. Returning true marks the key as handled, so the system's
     * volume change does not run for them. Every other key goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                ret = true;
                capturePhoto();
                break;

            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    @Override
    protected void onResume() {
        // Set before super.onResume, so the orientation is already in place when the superclass
        // resumes.
        p.setCamDisplayOrientation(CameraOrientationUtil.getDisplayOrientation(this, p.isFrontFacing()));

        super.onResume();

        //清除缓存
        clearTempDirectory(this);
        // A fresh motionListener is registered here and removed again in onPause.
        registerSensors();

        fillLightView.setVisibility(View.INVISIBLE);
        x = false;

        resumed = true;

        // Restarts the preview that a(byte[]) stopped, and clears the taking-photo flag so
        // capturePhoto accepts a new shot.
        restartPreview();

        BitmapSaver.getInstance().resume();

        updateProgressRing();
        logPreviewRatio();
    }


    /**
     * Runs once: the preference defaults to true and is stored as false after the first report.
     * Ratios are height over width, for example 1080 / 1920 = 0.5625.
     */
    private void logPreviewRatio() {
        boolean firstLaunch = PrefUtil.get(PrefUtil.FIRST_LAUNCH_KEY, true);
        if (firstLaunch) {
            float cameraRatio = ((float) p.getPreviewHeight()) / p.getPreviewWidth();
            float desiredRatio = ((float) p.getDesiredHeight()) / p.getDesiredWidth();
            AnalyticsLogger.logRatio(String.valueOf(cameraRatio), String.valueOf(desiredRatio));
            PrefUtil.put(PrefUtil.FIRST_LAUNCH_KEY, false);
        }
    }

    /**
     * The ring appears, reset to 0, only in the countdown modes. Otherwise it is GONE, so it takes
     * no layout space.
     */
    private void updateProgressRing() {
        if (timeState != EnumState.TimeState.TIME_NONE) {
            circleProgress.setVisibility(View.VISIBLE);
            circleProgress.setProgress(0);
        } else {
            circleProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The icon and the actual camera flash mode are both set from the list entry at index. White
     * icons are used whenever the preview is not square. An empty list disables the button with an
     * "off" icon. An index at or past the list size leaves everything untouched, and a mode string
     * outside the four checked constants changes nothing.
     */
    private void updateFlashIcon(int index) {
        int icon;
        int onRes = R.drawable.btn_flashon;
        int offRes = R.drawable.btn_flashoff_white;
        ArrayList<String> list = p.getFlashLightList();

        boolean whiteMode = p.getPreviewRatio() != CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one;

        if (list.size() == 0) {
            flashButton.setClickable(false);
            icon = whiteMode ? R.drawable.btn_flashoff_white : R.drawable.btn_flashoff;
            flashButton.setImageResource(icon);
        } else if (index < list.size()) {
            flashButton.setClickable(true);

            if (list.get(index).equals(Camera.Parameters.FLASH_MODE_AUTO)) {
                icon = whiteMode ? R.drawable.btn_flashauto_white : R.drawable.btn_flashauto;
                flashButton.setImageResource(icon);
                p.setCameraFlashlight(Camera.Parameters.FLASH_MODE_AUTO);
            }

            if (list.get(index).equals(Camera.Parameters.FLASH_MODE_OFF)) {
                icon = whiteMode ? offRes : R.drawable.btn_flashoff;
                flashButton.setImageResource(icon);
                p.setCameraFlashlight(Camera.Parameters.FLASH_MODE_OFF);
            }

            if (list.get(index).equals(Camera.Parameters.FLASH_MODE_ON)) {
                icon = whiteMode ? R.drawable.btn_flashon_white : R.drawable.btn_flashon;
                flashButton.setImageResource(icon);
                p.setCameraFlashlight(Camera.Parameters.FLASH_MODE_ON);
            }
            if (list.get(index).equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                flashButton.setImageResource(whiteMode ? R.drawable.btn_flashon_white : onRes);
                p.setCameraFlashlight(Camera.Parameters.FLASH_MODE_TORCH);
            }
        }
    }

    private void handleCaptureButton() {
        Log.i(tag, "onCaptureClick: ");
        // TIME_NONE shoots at once. In the delayed modes, the first press creates and starts a
        // countdown; later presses pause or resume it until CaptureHandler message 0 or 2 sets
        // countdown back to null.
        switch (timeState) {
            case TIME_NONE:
                capturePhoto();
                break;

            case TIME_1:
            case TIME_2:
            case TIME_5:
                if (countdown == null) {
                    startCountdown();
                } else {
                    if (countdown.isRunning()) {
                        countdown.pause();
                    } else {
                        countdown.resume();
                    }
                }
                break;
        }
    }

    public void capturePhoto() {
        // Ignored while p reports a photo in progress. The tip animation is posted to the UI
        // thread, and the blinking overlay stays on until a(byte[]) calls stopBlink.
        if (!p.getIsTakingPhoto()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    animateView(takePicTipView, R.anim.anim_takepic_tip, false);
                }
            });
            startBlink();
            p.takePhoto();
        }
    }

    /**
     * Receives the captured bytes. UI cleanup goes to the UI thread; the countdown state is reset
     * through message 2; the touch-blocking overlay is shown; and the preview is stopped until
     * onResume restarts it. Decoding, transforming and saving then run on the executor, and the
     * editor is launched back on the UI thread.
     */
    @Override
    public void a(final byte[] data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopBlink();
                fillLightView.setVisibility(View.INVISIBLE);
            }
        });
        capturedCount += 1;
        messageHandler.sendEmptyMessage(2);
        noTouchContainer.setVisibility(View.VISIBLE);
        p.stopPreview();

        executor.execute(new Runnable() {
            @Override
            public void run() {

                // maxSize bounds both the decode and the later scaling step.
                int maxSize = ScreenSizeUtil.getMaxImageSize(1);
                Bitmap bitmap = BitmapDecoder.decode(data, data, maxSize, maxSize);

                Matrix rotateMatrix = new Matrix();
                // Rotation comes first. For the front camera, a horizontal flip (x scaled by -1)
                // is then added on top of the rotation.
                rotateMatrix.postRotate(RotationUtil.getRotation(p.isFrontFacing()));

                if (p.isFrontFacing()) {
                    rotateMatrix.postScale(-1, 1);
                }

                Bitmap realImage = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);


                int w = realImage.getWidth();
                int h = realImage.getHeight();

                // Fits the longer side to maxSize and keeps the aspect ratio. With maxSize 2048, a
                // 3200x1600 image (rate 2.0) becomes 2048x1024, and a 1600x3200 image (rate 0.5)
                // becomes 1024x2048.
                if (realImage != null && Math.max(realImage.getWidth(), realImage.getHeight()) > maxSize) {
                    float rate = (float) realImage.getWidth() / realImage.getHeight();

                    if (rate > 1) {
                        if (w > maxSize) {
                            w = maxSize;
                        }

                        h = (int) (w / rate);
                    } else {
                        if (h > maxSize) {
                            h = maxSize;
                        }

                        w = (int) (h * rate);
                    }

                }

                // Odd sides lose one pixel, so 1023x767 becomes 1022x766.
                if (w % 2 != 0 || h % 2 != 0) {
                    if (w % 2 != 0) {
                        w--;
                    }
                    if (h % 2 != 0) {
                        h--;
                    }
                }

                // Always rescales, even when w and h did not change.
                realImage = Bitmap.createScaledBitmap(realImage, w, h, true);
                Log.i(tag, "realImage.width:+" + realImage.getWidth() + " height:" + realImage.getHeight());

                // A square preview crops a centred square from the longer axis. For example,
                // 2048x1024 gives x = (2048 - 1024) / 2 = 512 and a 1024x1024 result.
                if (p.getPreviewRatio() == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one) {
                    int x, y;
                    if (w > h) {
                        x = (w - h) / 2;
                        y = 0;
                        w = h;
                    } else {
                        x = 0;
                        y = (h - w) / 2;
                        h = w;
                    }

                    realImage = Bitmap.createBitmap(realImage, x, y, w, h);
                }

                // Every capture is written to the same "origin.jpg" path, replacing the previous
                // one. The editor is then started with fromCameraExtra true and no image URI.
                String photoPath = FilePathUtil.getFilePath(InstaCameraApplication.appContext, "origin.jpg");
                BitmapSaver.getInstance().saveBitmap(realImage, photoPath, false);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logCameraEvent();
                        launchEditor(false, null);
                    }
                });
            }

        });
    }

    private void logCameraEvent() {
        AnalyticsLogger.logPhotoSource("Camera");
    }

    /**
     * Deletes only the direct children of camera_photo_temp; nested folders are not descended
     * into. Any exception is reported to Crashlytics and swallowed.
     */
    private static void clearTempDirectory(final Context context) {
        try {
            File folder = new File(StorageUtil.getStorageDir() + "/camera_photo_temp");

            if (folder.exists() && folder.isDirectory()) {
                String[] children = folder.list();
                for (int i = 0; i < children.length; i++) {
                    File f = new File(folder, children[i]);
                    f.delete();
                }
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void setupPreviewLayout() {
        // The listener stays registered, so it runs again on every layout pass until the preview
        // size is non-zero; it removes itself after its first full run.
        captureBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {

                if (p.getPreviewHeight() != 0 && p.getPreviewWidth() != 0) {
                    int screenH = getResources().getDisplayMetrics().heightPixels;
                    int screenW = getResources().getDisplayMetrics().widthPixels;

                    // The bar height scales with screen width. If dpToPx(320) is 960 and
                    // dpToPx(130) is 390 on a 1080-wide screen, the height is (int) (1.125 * 390)
                    // = 438.
                    int MIN_BAR_HEIGHT = (int) (((float) screenW / DensityUtil.dpToPx(ActivityCameraNew.this, 320.0f)) * DensityUtil.dpToPx(ActivityCameraNew.this, 130));
                    int cameraH = screenH - MIN_BAR_HEIGHT;
                    int cameraW = screenW;

                    int desiredW = p.getPreviewWidth();
                    int desiredH = p.getPreviewHeight();
                    int takingContainerW;
                    int takingBarH;

                    // Compares the space aspect (width/height) with the preview aspect. On a
                    // 1080x1920 screen with a 438 px bar, the space is 1080x1482 (0.729). A
                    // 1440x1080 preview gives 0.75, which is larger, so the preview becomes
                    // 1080x1440 and the bar grows to 1920 - 1440 = 480. A 1920x1080 preview gives
                    // 0.5625, so the height stays 1482, the width becomes (int) 833.6 = 833, and
                    // the bar stays 438.
                    if ((float) cameraW / cameraH < (float) desiredH / desiredW) {
                        cameraH = (int) ((float) cameraW * desiredW / desiredH);
                        takingContainerW = cameraW;
                        takingBarH = screenH - cameraH;
                    } else {
                        takingContainerW = (int) ((float) cameraH * desiredH / desiredW);
                        takingBarH = MIN_BAR_HEIGHT;
                    }


                    Log.v(tag, tag + " takingBarH:" + takingBarH + " MIN takingBarH:" + MIN_BAR_HEIGHT);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    params.leftMargin = 0;
                    params.height = cameraH;
                    params.width = takingContainerW;
                    params.gravity = Gravity.TOP | Gravity.CENTER;

                    previewContainer.setLayoutParams(params);

                    // Camera container size.
                    o = cameraH;
                    n = takingContainerW;
                    p.setSurfaceContainerSize(n, o);


                    FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    params1.leftMargin = 0;
                    params1.bottomMargin = 0;
                    params1.height = takingBarH;
                    params1.width = screenW;
                    params1.gravity = Gravity.BOTTOM;
                    captureBar.setLayoutParams(params1);

                    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    params2.bottomMargin = 0;
                    params2.height = takingBarH;
                    params2.width = screenW;
                    params2.gravity = Gravity.BOTTOM;
                    bottomActionBar.setLayoutParams(params2);


                    // Places the filter panel exactly its own height above the top edge, which
                    // keeps it off-screen until showFilterPanel or animateFilterPanel slides it
                    // down.
                    FrameLayout.LayoutParams params7 = (FrameLayout.LayoutParams) filterContainer.getLayoutParams();
                    params7.leftMargin = 0;
                    params7.topMargin = -params7.height;
                    params7.width = screenW;
                    params7.gravity = Gravity.TOP;
                    filterContainer.setLayoutParams(params7);

                    FrameLayout.LayoutParams params8 = (FrameLayout.LayoutParams) filterSeekBar.getLayoutParams();
                    // The seek bar and its label sit above the bottom bar, 10 dp and 45 dp above
                    // its top respectively.
                    params8.bottomMargin = DensityUtil.dpToPx(ActivityCameraNew.this, 10) + takingBarH;
                    params8.gravity = Gravity.BOTTOM;
                    filterSeekBar.setLayoutParams(params8);

                    FrameLayout.LayoutParams params9 = (FrameLayout.LayoutParams) filterProgressText.getLayoutParams();
                    params9.bottomMargin = takingBarH + DensityUtil.dpToPx(ActivityCameraNew.this, 45);
                    params9.gravity = Gravity.BOTTOM;
                    filterProgressText.setLayoutParams(params9);

                    // Delayed so that the panel's new negative margin has been laid out before
                    // showFilterPanel reads getTop().
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFilterPanel();
                        }
                    }, 300);


                    // Receives the screen width, since the buttons are spread across the full
                    // width.
                    layoutControlButtons(screenW);
                    q.sendMessage(q.obtainMessage(2));
                    takePicTipView.bringToFront();

                    // removeOnGlobalLayoutListener exists only from API 16; older systems use
                    // removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        captureBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        captureBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });
    }


    /**
     * Splits the width into four slots the size of the back button, with three equal gaps. With w
     * = 1080 and bw = 150, the gap is 160, the frame button sits at 310 and the flash button at
     * 620.
     */
    private void layoutControlButtons(int w) {
        int bw = backButton.getWidth();
        int space = (w - bw * 4) / 3;

        FrameLayout.LayoutParams params0 = (FrameLayout.LayoutParams) frameButton.getLayoutParams();
        params0.leftMargin = bw + space;
        params0.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        frameButton.requestLayout();

        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) flashButton.getLayoutParams();
        params1.leftMargin = 2 * bw + 2 * space;
        params1.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        flashButton.requestLayout();
    }


    /**
     * Jumps straight to the end state of the show animation. When getTop() reflects the -height
     * margin, the margin becomes 0, the bottom bar shrinks by the panel height h, and the capture
     * button is scaled to 1 - h * 0.2 / h = 0.8.
     */
    private void showFilterPanel() {
        filterContainer.setVisibility(View.VISIBLE);

        int panelTop = filterContainer.getTop();
        int barHeight = bottomActionBar.getHeight();
        int h = filterContainer.getHeight();

        FrameLayout.LayoutParams flp1 = (FrameLayout.LayoutParams) filterContainer.getLayoutParams();
        flp1.topMargin =panelTop + h;
        filterContainer.requestLayout();

        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) bottomActionBar.getLayoutParams();
        params2.height = barHeight - h;
        params2.gravity = Gravity.BOTTOM;
        bottomActionBar.requestLayout();

        float s = 1f - h * 0.2f / h;
        captureButton.setScaleX(s);
        captureButton.setScaleY(s);
    }



    /**
     * The seek bar is made visible before fading in, and set to INVISIBLE only after fading out,
     * so it never blocks touches while hidden.
     */
    private void fadeFilterSeekBar(final boolean visible){

        if (visible) {
            filterSeekBar.setVisibility(View.VISIBLE);
        }

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(filterSeekBar, "alpha", visible ? 0 : 1, visible ? 1 : 0);
        objectAnimator.setDuration(300);
        objectAnimator.start();
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!visible){
                    filterSeekBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    /**
     * Animates an offset from 0 to the panel height h over 300 ms. Showing moves the panel down by
     * h, shrinks the bar by h, scales the capture button from 1 to 0.8 and fades the seek bar in.
     * Hiding does the reverse. At offset h/2 the button scale is 0.9 in both directions.
     */
    private void animateFilterPanel(final boolean visible) {
        if (isAnimating) return;

        final int panelTop = filterContainer.getTop();
        final int barHeight = bottomActionBar.getHeight();
        final int h = filterContainer.getHeight();

        isAnimating = true;

        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, h);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int offset = (int) valueAnimator.getAnimatedValue();

                if (visible) {
                    FrameLayout.LayoutParams flp1 = (FrameLayout.LayoutParams) filterContainer.getLayoutParams();
                    flp1.topMargin = panelTop + offset;
                    filterContainer.requestLayout();

                    FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) bottomActionBar.getLayoutParams();
                    params2.height = barHeight - offset;
                    params2.gravity = Gravity.BOTTOM;
                    bottomActionBar.requestLayout();

                    float scale = 1f - offset * 0.2f / h;
                    captureButton.setScaleX(scale);
                    captureButton.setScaleY(scale);

                    filterSeekBar.setAlpha((float)offset/h);

                } else {
                    FrameLayout.LayoutParams flp2 = (FrameLayout.LayoutParams) filterContainer.getLayoutParams();
                    flp2.topMargin = panelTop - offset;
                    filterContainer.requestLayout();

                    FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) bottomActionBar.getLayoutParams();
                    params3.height = barHeight + offset;
                    params3.gravity = Gravity.BOTTOM;
                    bottomActionBar.requestLayout();


                    float scale = 0.8f + offset * 0.2f / h;

                    captureButton.setScaleX(scale);
                    captureButton.setScaleY(scale);

                    filterSeekBar.setAlpha(1f-(float)offset/h);

                    Log.v("CameraDebug", " ---- scale:" + scale);
                }
            }
        });

        // Only the hide path gets an end listener, which hides the views and releases isAnimating.
        // The show path releases the flag at once, so a hide can start while a show is still
        // animating.
        if (!visible) {
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    filterContainer.setVisibility(View.INVISIBLE);
                    filterSeekBar.setVisibility(View.INVISIBLE);
                    isAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            isAnimating = false;
            filterContainer.setVisibility(View.VISIBLE);
        }

        valueAnimator.start();
    }

    /**
     * Starts an analytics session with exception capture and location reporting off. A return
     * within 90 seconds continues the same session.
     */
    @Override
    protected void onStart() {
        super.onStart();

        FlurryAgent.setCaptureUncaughtExceptions(false);
        FlurryAgent.setReportLocation(false);
        FlurryAgent.setContinueSessionMillis(90 * 1000);
        FlurryAgent.logEvent("userActive");
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

    }

    @Override
    protected void onStop() {
        super.onStop();


        // Ends the session that onStart opened.
        FlurryAgent.onEndSession(this);
    }

    /**
     * Depth-first: files go first, then each directory's children before the directory itself. A
     * path that does not exist is left alone.
     */
    public void deleteRecursively(File f) {
        if (f.exists()) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                File[] files = f.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
            }
            f.delete();
        }
    }

    /**
     * Callback override. It stops the timer, shows a toast, deletes recordPath (file or directory
     * tree), asks StorageUtil to rescan that path, and sets r.
     */
    @Override
    protected void d() {
        resetTimer();

        Toast.makeText(getApplicationContext(), "record failed.", Toast.LENGTH_SHORT).show();
        deleteRecursively(new File(recordPath));
        StorageUtil.scanFile(recordPath, this);
        r = true;
    }

    /**
     * showEdit is true for gallery picks and false for camera shots. Only camera shots report
     * "Filter_Cam_Selected". The editor receives the filter id, strength and currentOrientation,
     * plus the image URI when one is given. fromCameraExtra is the inverse of showEdit.
     */
    private void launchEditor(final boolean showEdit, final Uri selectedImageUri) {
        try {

            if (!showEdit) {
                reportFilterSelected(false, selectedFilterName);
            }

            Intent proEditActivityIntent = new Intent(ActivityCameraNew.this, ProEditAdjustActivity.class);
            proEditActivityIntent.putExtra(ProEditAdjustActivity.selectedFilterIdExtra, selectedFilterId);
            proEditActivityIntent.putExtra(ProEditAdjustActivity.selectedFilterLevelExtra, filterLevel);
            proEditActivityIntent.putExtra("ori", currentOrientation);
            if (selectedImageUri != null) {
                proEditActivityIntent.putExtra(ProEditAdjustActivity.imageUriExtra, selectedImageUri.toString());
            }
            proEditActivityIntent.putExtra(ProEditAdjustActivity.fromCameraExtra, !showEdit);


            ActivityCameraNew.this.startActivity(proEditActivityIntent);
            ActivityCameraNew.this.overridePendingTransition(R.anim.fade_in, 0);
            System.gc();
            // Reset together with hiding the overlay once the editor has been started. Any
            // exception is printed and reported instead of being thrown.
            capturedCount = 0;
            noTouchContainer.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }


    /**
     * Does nothing while p has no camera. Clearing the taking-photo flag re-enables capturePhoto.
     */
    private void restartPreview() {
        if (p.getCamera() != null) {
            p.getCamera().startPreview();
            p.setIsTakingPhoto(false);
        }
    }


    /**
     * The label appears and grows to 1.2x scale while fading in over 300 ms, then fades out over
     * 300 ms and is set to INVISIBLE. The update listener, not the "anim" property name, drives
     * the visible change.
     */
    private void showFilterName(String name) {
        filterNameText.clearAnimation();
        filterNameText.setText(name);

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(filterNameText, "anim", 0f, 1f);
        objectAnimator.setDuration(300);

        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();

                filterNameText.setScaleX(1f + 0.2f * value);
                filterNameText.setScaleY(1f + 0.2f * value);

                filterNameText.setAlpha(value);
            }
        });

        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                ObjectAnimator oa = ObjectAnimator.ofFloat(filterNameText, "alpha", 1f, 0f);
                oa.setDuration(300);

                oa.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        filterNameText.setVisibility(View.INVISIBLE);
                    }
                });

                oa.start();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                filterNameText.setVisibility(View.VISIBLE);

            }
        });

        objectAnimator.start();

    }

    /**
     * The countdown receives the current timeState and messageHandler. It reports through handler
     * messages, because the onFinished callback is empty.
     */
    private void startCountdown() {
        countdown = new CountdownTimer(this, timeState, messageHandler, new CountdownTimer.Callback() {
            @Override
            public void onFinished() {

            }
        });
        countdown.start();
    }


    /**
     * Shifts the window left, appends the new angle converted to whole degrees, and returns the
     * mean. For example, 0.5 rad is 28.65 degrees, which rounds to 29, and with a window of 1 the
     * result is 29.
     */
    private float smoothAngle(float newValue, float[] window) {
        float newAverage;
        float total = 0.0f;
        newValue = Math.round(Math.toDegrees(newValue));
        for (int i = 1; i < averageWindow; i++) {
            window[i - 1] = window[i];
            total += window[i];
        }
        window[averageWindow - 1] = newValue;
        total += newValue;
        newAverage = total / averageWindow;
        return newAverage;
    }


    /**
     * From portrait or landscape, the orientation stays in that pair while roll is between -30 and
     * 30, and the pitch sign picks between them. Otherwise a pitch of 30 degrees or more (either
     * sign) picks by pitch sign, and smaller pitch picks upside-down or normal by roll sign. For
     * example, from portrait with pitch 5 and roll 10, the result is orientationLandscape.
     */
    private int computeOrientation() {
        int orientation = currentOrientation;
        if ((currentOrientation == orientationPortrait || currentOrientation == orientationLandscape) && averageRoll > -30 && averageRoll < 30) {
            if (averagePitch > 0) {
                orientation = orientationLandscape;
            } else {
                orientation = orientationPortrait;
            }
        } else {
            if (Math.abs(averagePitch) >= 30) {
                if (averagePitch > 0) {
                    orientation = orientationLandscape;
                } else {
                    orientation = orientationPortrait;
                }
            } else {
                if (averageRoll > 0) {
                    orientation = orientationUpsideDown;
                } else {
                    orientation = orientationNormal;
                }
            }
        }
        return orientation;
    }

    /**
     * Each sensor is detached only when both the listener and the sensor exist, so a device
     * missing a sensor is handled.
     */
    private void unregisterSensors() {

        if (rotationListener != null && rotationSensor != null)
            sensorManager.unregisterListener(rotationListener, rotationSensor);

        if (motionListener != null && accelerometer != null)
            sensorManager.unregisterListener(motionListener, accelerometer);

        if (motionListener != null && magnetometer != null) {
            sensorManager.unregisterListener(motionListener, magnetometer);
        }
    }


    /**
     * A device without one of the sensors simply gets no registration for it. Updates arrive at
     * SENSOR_DELAY_UI rate.
     */
    private void registerSensors() {

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

            //TYPE_ACCELEROMETER
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (sensorManager != null) {
                motionListener = new SensorEventListener() {
                    @Override
                    public void onSensorChanged(SensorEvent event) {
                        // Both sensors share one listener, so the event type decides which array
                        // is refreshed.
                        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                            accelValues = event.values;
                        }
                        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                            magneticValues = event.values;
                        }
                        if (accelValues != null && magneticValues != null) {

                            if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelValues, magneticValues)) {

                                // getOrientation stores azimuth at index 0, pitch at 1 and roll at
                                // 2.
                                int PITCH = 1;
                                int ROLL = 2;

                                SensorManager.getOrientation(rotationMatrix, orientationAngles);

                                averagePitch = smoothAngle(orientationAngles[PITCH], pitchHistory);
                                averageRoll = smoothAngle(orientationAngles[ROLL], rollHistory);
                                currentOrientation = computeOrientation();

                                Log.e(tag, "averagePitch=" + averagePitch + ", averageRoll" + averageRoll + ", orientation = " + currentOrientation);
                            }
                        }
                    }

                    @Override
                    public void onAccuracyChanged(Sensor sensor, int accuracy) {
                        Log.e(tag, "accuracy = " + accuracy);
                    }
                };
                if (accelerometer != null) {
                    sensorManager.registerListener(motionListener, accelerometer,
                            SensorManager.SENSOR_DELAY_UI);
                }
                if (magnetometer != null) {
                    sensorManager.registerListener(motionListener, magnetometer,
                            SensorManager.SENSOR_DELAY_UI);
                }
            }

    }


    private void refreshTimerLabel() {
        formatTime(elapsedSeconds);
    }


    /**
     * Cancels and drops both the Timer and its task, so a new pair must be created to count again,
     * then zeroes elapsedSeconds.
     */
    private void resetTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }

        elapsedSeconds = 0;
        refreshTimerLabel();
    }

    /**
     * Caps the value at 3599 seconds and pads both parts to two digits. 75 gives "01:15"; 5000
     * gives "59:59".
     */
    private String formatTime(int seconds) {
        if (seconds > 3599) {
            seconds = 3599;
        }

        int min = seconds / 60;
        int sec = seconds % 60;

        return (min < 10 ? String.format("0%d", min) : String.format("%d", min)) + ":" +
                (sec < 10 ? String.format("0%d", sec) : String.format("%d", sec));
    }

    /**
     * Pulses the waiting image between full and 30% opacity every 100 ms, reversing forever until
     * stopBlink clears the animation.
     */
    private void startBlink() {
        waitingImage.setVisibility(View.VISIBLE);
        Animation va = new AlphaAnimation(1f, 0.3f);
        va.setDuration(100);
        va.setInterpolator(new LinearInterpolator());
        va.setRepeatCount(Animation.INFINITE);
        va.setRepeatMode(Animation.REVERSE);
        waitingImage.startAnimation(va);
    }

    private void stopBlink() {
        waitingImage.setVisibility(View.INVISIBLE);
        waitingImage.clearAnimation();
    }

    /**
     * Error callback. It logs the message and the exception, then shows the error dialog on the UI
     * thread; a failure to show the dialog is only reported.
     */
    @Override
    public void a(String msg, Exception ex) {
        AnalyticsLogger.logError(msg);
        Crashlytics.logException(ex);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ErrorDialogHelper.show(ActivityCameraNew.this);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });
    }

    /**
     * Unbounded cached pool: each capture's processing takes an idle thread or starts a new one.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Callback override. It only clears the camera-switch flag on p.
     */
    @Override
    public void e() {
        p.setIsSwitchCamera(false);
    }

    /**
     * Callback override with no action.
     */
    @Override
    public void a(int num) {

    }

    /**
     * Callback override with no action.
     */
    @Override
    public void a(boolean blink) {

    }

    /**
     * Message 1 refreshes the timer label; TimerTick sends it after each increment.
     */
    public class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    refreshTimerLabel();
                    break;
            }
        }
    }

    /**
     * Each run adds one to owner's elapsedSeconds and posts message 1 to owner's tickHandler,
     * which runs on the Handler's thread.
     */
    class TimerTick extends TimerTask {
        ActivityCameraNew owner;

        @Override
        public void run() {
            ++owner.elapsedSeconds;
            owner.tickHandler.sendEmptyMessage(1);
        }
    }

    /**
     * messageHandler is passed to CountdownTimer in startCountdown; this class itself sends only
     * message 2, after a capture. Message 0 clears the countdown and arms retryPending. Message 1
     * advances the ring and wraps it to 0 at the maximum. Message 2 clears both. Message 3
     * restarts the countdown when armed, then shares message 4's step of showing the switch
     * button.
     */
    public class CaptureHandler extends Handler {
        public boolean retryPending = false;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    countdown = null;
                    retryPending = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateProgressRing();
                            switchCameraButton.setVisibility(View.VISIBLE);
                        }
                    });
                    break;

                case 1: // tick
                    int progress = circleProgress.getProgress() + 1;
                    circleProgress.setProgress(progress);
                    if (progress == circleProgress.getMaxProgress()) {
                        circleProgress.setProgress(0);
                    }

                    switchCameraButton.setVisibility(View.INVISIBLE);
                    break;

                case 2:
                    countdown = null;
                    retryPending = false;
                    switchCameraButton.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    if (retryPending) {
                        startCountdown();
                    }
                    // falls through

                case 4:
                    switchCameraButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for photoPickRequest are handled. A null intent shows a "not
        // found" toast, and a missing URI does nothing.
        if ((resultCode == RESULT_OK)) {
            if ((requestCode == photoPickRequest)) {

                if (data == null) {
                    ToastUtil.show(this, getResources().getString(R.string.photoPickerNotFoundText1));
                } else {
                    List<Uri> photoUris = new ArrayList<>();
                    Uri photoUri = data.getData();
                    if (photoUri != null) {
                        photoUris.add(photoUri);
                    }
                    if (photoUris.size() > 0) {
                        AnalyticsLogger.logPhotoSource("PickPhoto");
                        launchEditor(true, photoUri);
                    }
                }
            }
        }
    }


    /**
     * The progress maps linearly to strength, so 45 gives 0.45, which goes to p and to the label.
     * The label is visible only while the thumb is being dragged.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {


        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            filterLevel = progress / 100.0f;
            p.setFilterLevel(filterLevel);
            Log.d("CameraDebug","onProgressChanged:"+progress);
            updateFilterLabel(progress);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            filterProgressText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            filterProgressText.setVisibility(View.INVISIBLE);
        }
    };


    /**
     * Position 0 is the original, unfiltered entry and never shows the seek bar. Tapping the
     * selected item again toggles the bar. A new item sets the bar's visibility, then updates the
     * name, id, click report, name banner, strength and filter type.
     */
    private FilterListView.OnFilterItemClickListener filterItemListener = new FilterListView.OnFilterItemClickListener(){

        @Override
        public void onItemClicked(int position, FilterItem item, boolean reselecting) {
            Log.v("CameraDebug", " ---- FilterList onItemClicked:" + position);
            boolean originButtonSelected = position == 0;
            if (reselecting) {
                if (filterSeekBar.getVisibility() == View.VISIBLE) {
                    fadeFilterSeekBar(false);
                } else {
                    if (!originButtonSelected){
                        fadeFilterSeekBar(true);
                    }
                }
            } else {
                fadeFilterSeekBar(!originButtonSelected);
                if (item != null) {
                    selectedFilterName = item.name;
                    reportFilterSelected( true,selectedFilterName);
                    showFilterName(item.name);
                    selectedFilterId = item.id;
                    p.setFilterLevel(filterLevel);
                    p.setFilterType(FilterCatalog.getFilterType(selectedFilterId));

                }
            }
        }
    };




    /**
     * Builds the event name from isClick and sends the filter name to both analytics services. Any
     * failure is printed and never reaches the caller.
     */
    private void reportFilterSelected(boolean isClick, String filterName) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("Filter", filterName);
            FlurryAgent.logEvent(isClick ? "Filter_Cam_Click" : "Filter_Cam_Selected", params);
            Log.v(tag, (isClick ? "Filter_Cam_Click" : "Filter_Cam_Selected") + filterName);
            Answers.getInstance().logCustom(new CustomEvent(isClick ? "Filter_Cam_Click" : "Filter_Cam_Selected").putCustomAttribute("Filter", filterName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
