/*
 * Runs a photo editing screen. It loads an image from a camera hand-off or from a URI, shows it in
 * an AdjustGLSurfaceView, and lets the user apply a catalogue filter at a chosen strength or tune
 * one adjustment at a time, then save and share. Three bitmaps hold the state: sourceBitmap is the
 * loaded original, baseBitmap is the committed edit that filters and thumbnails start from, and
 * previewBitmap is what the view currently shows. Filter renders and thumbnails run on worker
 * threads and come back to the UI thread, and a chain counter drops thumbnails from runs that a
 * reset has replaced. Saving bakes the preview into baseBitmap, writes a file in onBitmap, opens
 * the share panel and may later show a rating prompt.
 */
package com.brinedor.fotoproedit.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.flurry.android.FlurryAgent;
import com.brinedor.fotoproedit.activity.adjust.AdjustButtomItemView;
import com.brinedor.fotoproedit.activity.adjust.AdjustGLSurfaceView;
import com.brinedor.starcamera.application.InstaCameraApplication;
import com.brinedor.starcamera.camera.model.FilterInfo;
import com.brinedor.starcamera.camera.model.FilterInfoManager;
import com.brinedor.starcamera.main.FullscreenActivity;
import com.brinedor.tiffany.palette.R;
import com.wantu.view.ShareScrollView;
import com.wantu.view.TFilterListScrollView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import unnamed.AnalyticsLogger;
import unnamed.AppRateUtil;
import unnamed.BitmapCallback;
import unnamed.BitmapDecoder;
import unnamed.BitmapSaver;
import unnamed.DensityUtil;
import unnamed.DialogBuilder;
import unnamed.EventTracker;
import unnamed.FilterEffect;
import unnamed.FilterEffectProvider;
import unnamed.FilterRenderer;
import unnamed.LoadingDialog;
import unnamed.PhotoLoader;
import unnamed.PrefUtil;
import unnamed.ScreenSizeUtil;
import unnamed.ShareCallback;
import unnamed.ShareHelper;
import unnamed.StorageUtil;

/**
 * Implements three callbacks that all work on the same bitmap fields: the filter list's callback
 * for filter taps, BitmapCallback for images coming back from the surface view, and ShareCallback
 * for actions from the share scroll view.
 */
public class ProEditAdjustActivity extends FullscreenActivity implements TFilterListScrollView.Callback, BitmapCallback, ShareCallback {



    /**
     * Intent extra keys read in onCreate. When the filter id and level extras are absent they
     * default to 10000 and 0.7.
     */
    public static String imageUriExtra = "SelectedImageUri";
    public static String fromCameraExtra = "FromCamera";
    public static String selectedFilterIdExtra = "SelectedFilterId";
    public static String selectedFilterLevelExtra = "SelectedFilterLevel";

    //views
    private FrameLayout backLayout;
    private FrameLayout saveLayout;
    private FrameLayout closeLayout;
    private FrameLayout completeLayout;

    private FrameLayout rotateRightLayout;
    private FrameLayout flipHorizontalLayout;
    private FrameLayout flipVerticalLayout;

    private TextView adjustNameText;

    private ImageView originalImageView;
    private ImageButton filterModeButton;
    private ImageButton adjustModeButton;

    private FrameLayout filterLayout;
    private FrameLayout adjustLayout;
    private TFilterListScrollView filterListView;
    private SeekBar filterSeekBar;
    private SeekBar adjustSeekBar;

    private FrameLayout adjustPanelLayout;
    private FrameLayout filterSeekLayout;
    private LinearLayout rotateLayout;

    private FrameLayout shareLayout;
    private FrameLayout bottomShareContainer;
    private FrameLayout shareTipsLayout;
    private FrameLayout closeShareLayout;
    private FrameLayout filterDoneLayout;

    private FrameLayout glContainer; // container of GLSurfaceView
    private AdjustGLSurfaceView glSurfaceView;

    private ImageView filterDoneIcon;
    private TextView progressText;
    private TextView filterProgressText;

    private ImageButton fbShareButton;
    private ImageButton instagramShareButton;
    private ImageButton lineShareButton;
    private ImageButton twitterShareButton;
    private ImageButton fbMessageShareButton;
    private ImageButton weiboShareButton;

    private ShareScrollView shareScrollView;

    private LoadingDialog progressDialog;

    PhotoLoader photoLoader;

    //adjustment buttons
    private AdjustButtomItemView brightnessItem;
    private AdjustButtomItemView balanceItem;
    private AdjustButtomItemView sharpenItem;
    private AdjustButtomItemView saturationItem;
    private AdjustButtomItemView contrastItem;
    private AdjustButtomItemView highlightItem;
    private AdjustButtomItemView colorTempItem;
    private AdjustButtomItemView shadowItem;
    private AdjustButtomItemView rotateItem;

    /**
     * Holds the last value of each adjustment on the 0–100 seek scale. Its keys are the same
     * String objects that are set as the item tags. setupAdjustItems fills it with defaults and
     * applyAdjustValue overwrites the entry for the open item on every change.
     */
    private HashMap<String, Integer> adjustValues;

    //some String keys
    private String logTag = "ProEditAdjustActivity";
    /**
     * The four orientation codes accepted from the "ori" extra. rotateOriginalBitmap turns 1, 3, 6
     * and 8 into 270, 90, 0 and 180 degrees; any other value leaves the bitmap unrotated.
     */
    private final int orientationNormal = 6;
    private final int orientation90 = 3;
    private final int orientation270 = 1;
    private final int orientation180 = 8;
    private int orientation = orientationNormal;
    /**
     * Each key doubles as a view tag and a map key. Comparisons elsewhere use ==, which matches
     * because the tag is this same String object and toString on a String returns the String
     * itself.
     */
    private String brightnessKey = "adjust_brightness";
    private String balanceKey = "adjust_balance";
    private String contrastKey = "adjust_constrait";
    private String sharpnessKey = "adjust_Sharpness";
    private String saturationKey = "adjust_saturation";
    private String highlightKey = "adjust_highlight";
    private String shadowKey = "adjust_sshadow";
    private String colorTempKey = "adjust_colortemp";
    private String cornerKey = "adjust_corner";
    private String exposureKey = "adjust_exposure";
    private String rotateKey = "adjust_rotate";

    /**
     * True while the filter list is showing. applyAdjustValue ignores all input unless this is
     * false.
     */
    private boolean isFilterMode = true;
    /**
     * Set by the save button and cleared in onBitmap. While it is set, the next bitmap delivered
     * to onBitmap is treated as a save rather than as a committed adjustment.
     */
    private boolean isSaving = false;
    /**
     * Becomes false once an adjustment is committed in onBitmap. Switching back to filter mode
     * rebuilds the thumbnails only while it is false, because only then has baseBitmap changed
     * under them.
     */
    private boolean filtersLoaded = false;

    /**
     * Key of the adjustment item opened last; it stays null until an item is tapped.
     */
    private String currentAdjustKey;
    /**
     * The value the item had when it was opened. The close button re-applies it, which undoes any
     * live seek bar changes.
     */
    private int currentAdjustValue;

    private ArrayList<FilterInfo> filterInfos = new ArrayList<>();
    /**
     * Filter strength from 0 to 1, equal to filterSeekBar progress divided by 100; the default 0.7
     * pairs with progress 70.
     */
    private float filterStrength = 0.7f;
    private int selectedFilterId;
    /**
     * Position of the selected filter in filterInfos. It is 0 when selectedFilterId matches no
     * entry.
     */
    private int selectedFilterIndex = 0;
    private Bitmap sourceBitmap;
    private Bitmap baseBitmap; // base bitmap, filter effect is applied based on this bitmap
    private Bitmap previewBitmap; // current edit result bitmap, equal to base bitmap if no edit result
    /**
     * Small copy of baseBitmap that every filter thumbnail is rendered from. It is rebuilt on each
     * thumbnail reset.
     */
    private Bitmap thumbnailBitmap;

    /**
     * Both are set only after a successful save. Most share targets take the bitmap; the messenger
     * share takes the file URI.
     */
    private Bitmap shareBitmap;
    private Uri shareUri;

    /**
     * Rotations and flips act on previewBitmap and add up with each tap, and they show at once.
     * They become baseBitmap only when the complete button saves; the close button drops them by
     * showing baseBitmap again.
     */
    private View.OnClickListener rotateFlipListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bitmap result = null;
            switch (view.getId()) {
                case R.id.btn_rotate_right:
                    result = rotateBitmap(previewBitmap, 90.0f);
                    break;
                case R.id.btn_flip_h:
                    result = flipBitmap(previewBitmap, 0);
                    break;
                case R.id.btn_flip_v:
                    result = flipBitmap(previewBitmap, 1);
                    break;
            }

            // Only a non-null result that differs from baseBitmap replaces the preview. An
            // unrecognised view id leaves result null, so nothing changes.
            if (result != null && result != baseBitmap) {
                previewBitmap = result;
                glSurfaceView.updateOriImage(result);
            }
        }
    };

    /**
     * Starts a save. isSaving is raised before saveImage so that the bitmap which then arrives in
     * onBitmap takes the file-and-share path instead of the commit path.
     */
    private View.OnClickListener saveListener = new View.OnClickListener() { // click save button
        @Override
        public void onClick(View view) {
            isSaving = true;
            glSurfaceView.saveImage();

            logFilterSaved();
            logEvent("Saved_Photo");
            // The filtered preview becomes the new base, so filters chosen after the save stack on
            // the saved result instead of replacing it.
            if (previewBitmap != null) {
                baseBitmap = previewBitmap;
            }
            // Returns the filter controls to their defaults: the strength bar is hidden at 70, no
            // filter is selected, and the thumbnails are rebuilt from the new base.
            filterSeekLayout.setVisibility(View.INVISIBLE);
            filterSeekBar.setProgress(70);
            filterStrength = 0.7f;
            selectedFilterId = 10000;
            filterListView.cancelSelected();
            resetFilterThumbnails();

            // Counts saves for the rating prompt; showRatingDialog needs at least three.
            PrefUtil.put("SavePhotoTimes", PrefUtil.get("SavePhotoTimes", 0) + 1);

            // show rating dialog
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRatingDialog();
                }
            }, 1000);

        }
    };

    /**
     * Each button needs a finished save that set shareBitmap or shareUri; before that a tap does
     * nothing.
     */
    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_share_fb:
                    if (shareBitmap != null) {
                        shareToFacebook(shareBitmap);
                    }
                    break;
                case R.id.btn_share_fb_message:
                    if (shareUri != null) {
                        shareToFacebookMessenger(shareUri);
                    }
                    break;
                case R.id.btn_share_instagram:
                    if (shareBitmap != null) {
                        shareToInstagram(shareBitmap);
                    }
                    break;

                case R.id.btn_share_line:
                    if (shareBitmap != null) {
                        shareToLine(shareBitmap);
                    }
                    break;

                case R.id.btn_share_twitter:
                    if (shareBitmap != null) {
                        shareToTwitter(shareBitmap);
                    }
                    break;

                case R.id.btn_share_weibo:
                    if (shareBitmap != null) {
                        shareToWeibo(shareBitmap);
                    }
                    break;
            }
        }
    };

    //click listener of close and complete button
    private View.OnClickListener topBarListener = new View.OnClickListener() {
        // In every case the adjustment panel slides away after the switch.
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_close:
                    // For rotate, the rotations and flips are discarded by showing baseBitmap
                    // again. For any other item, the value saved when the item was opened is
                    // re-applied, which undoes the seek bar changes.
                    if(currentAdjustKey == rotateKey) {
                        previewBitmap = baseBitmap;
                        glSurfaceView.updateOriImage(baseBitmap);
                    }
                    else {
                        applyAdjustValue(currentAdjustValue);
                    }
                    break;
                case R.id.btn_complet:
                    // Commits the edit: because isSaving is false, the bitmap delivered to
                    // onBitmap replaces both baseBitmap and previewBitmap.
                    glSurfaceView.saveImage();
                    break;
            }

            toggleAdjustPanel(false);
        }
    };
    private View.OnClickListener adjustItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the key String set in setupAdjustItems, so later == comparisons against
            // the key fields match.
            currentAdjustKey = view.getTag().toString();
            // Starts a timer that logAdjustmentEnd stops when the adjustment is committed.
            logAdjustmentStart(currentAdjustKey);
            adjustNameText.setText(((AdjustButtomItemView) view).getText());
            // Rotate shows the rotate and flip buttons in place of the seek bar and records no
            // value.
            if (currentAdjustKey == rotateKey) {
                rotateLayout.setVisibility(View.VISIBLE);
                adjustSeekBar.setVisibility(View.INVISIBLE);
            } else {
                rotateLayout.setVisibility(View.INVISIBLE);
                adjustSeekBar.setVisibility(View.VISIBLE);
                // Unboxing requires the key to be present in adjustValues. Every tagged item other
                // than rotate has a default there.
                int value = adjustValues.get(currentAdjustKey);
                currentAdjustValue = value;
                // When this changes the bar's value, onProgressChanged fires, and applyAdjustValue
                // applies the stored value to the view again.
                adjustSeekBar.setProgress(value);
            }

            toggleAdjustPanel(true);
        }
    };

    // listener of filter and adjust buttons
    private View.OnClickListener modeSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A tap on the mode that is already active does nothing.
            switch (view.getId()) {
                case R.id.btn_filter:
                    if (!isFilterMode) {
                        showFilterPanel(true);
                        showAdjustPanel(false);
                        isFilterMode = true;
                        filterModeButton.setSelected(true);
                        adjustModeButton.setSelected(false);

                        // Thumbnails restart from index 1, because index 0 holds the unfiltered
                        // base.
                        filterThumbIndex = 1;
                        // Thumbnails are rebuilt only if an adjustment was committed while in
                        // adjust mode, since that is what changes baseBitmap.
                        if (!filtersLoaded) {
                            filtersLoaded = true;
                            resetFilterThumbnails();
                        }
                    }
                    break;
                case R.id.btn_adjust:
                    if (isFilterMode) {
                        // Marks the thumbnails as current when leaving filter mode. onBitmap
                        // clears the flag if an adjustment is then committed.
                        filtersLoaded = true;
                        showFilterPanel(false);
                        showAdjustPanel(true);
                        filterSeekLayout.setVisibility(View.INVISIBLE);
                        isFilterMode = false;
                        filterModeButton.setSelected(false);
                        adjustModeButton.setSelected(true);
                    }
                    break;
            }
        }
    };

    PhotoLoader.Callback photoLoadCallback = new PhotoLoader.Callback() {
        @Override
        public void onProgress(int percent) {
        }

        @Override
        public void onLoaded(ArrayList<Bitmap> bitmaps, int maxSize) {
            // Only the first loaded bitmap is used.
            Bitmap bitmap = bitmaps.get(0);
            // A null result shows an error toast, closes the dialog and finishes the screen.
            if (bitmap == null) {
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.error_crop_image, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                sourceBitmap = bitmap;
                // baseBitmap is a mutable ARGB_8888 copy, so edits never touch sourceBitmap.
                // sourceBitmap remains the image shown while comparing with the original.
                baseBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                if (sourceBitmap != null) {
                    dismissProgressDialog();
                    setupPreview();
                }
            }
        }
    };

    /**
     * Created with the activity. It receives thumbnail results from the worker threads that
     * generateNextThumbnail starts.
     */
    PreviewHandler previewHandler = new PreviewHandler(this);

    //seekbar listeners for filter and adjustment effect preview
    private SeekBar.OnSeekBarChangeListener filterSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only the label follows the drag; the filter is not rendered until the finger is
            // released.
            updateFilterProgressText(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            filterProgressText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {


            int progress = seekBar.getProgress();

            // Example: releasing at 45 sets strength 0.45, and the full-size filter is then
            // rendered at that strength.
            filterStrength = progress / 100.0f;

            applyCurrentFilter();
            filterProgressText.setVisibility(View.INVISIBLE);
        }
    };

    private SeekBar.OnSeekBarChangeListener adjustSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Adjustments apply live on every change, unlike filters, because they go to the
            // view's setters and are not re-rendered through FilterRenderer.
            updateProgressText(progress);
            applyAdjustValue(progress);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            progressText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            progressText.setVisibility(View.INVISIBLE);
        }

    };


    /**
     * Index in filterInfos of the next thumbnail to render. addFilterThumbnail advances it after
     * each thumbnail is placed.
     */
    int filterThumbIndex = 1;
    /** Counts the thumbnail chains started; a thumbnail of an older chain is dropped. */
    int thumbnailChain = 0;

    private AlertDialog alertDialog = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proedit_adjust);

        Intent intent = getIntent();
        boolean fromCamera = false;
        String originalImagePath = null;
        if (intent != null) {
            // Missing extras fall back to defaults: normal orientation, filter id 10000, strength
            // 0.7 and not from the camera.
            orientation = intent.getIntExtra("ori", orientationNormal);
            selectedFilterId = intent.getIntExtra(selectedFilterIdExtra, 10000);
            filterStrength = intent.getFloatExtra(selectedFilterLevelExtra, 0.7f);
            fromCamera = intent.getBooleanExtra(fromCameraExtra, false);
            originalImagePath = intent.getStringExtra(imageUriExtra);
        }

        balanceItem = (AdjustButtomItemView) findViewById(R.id.btn_balance);
        brightnessItem = (AdjustButtomItemView) findViewById(R.id.btn_brightness);
        sharpenItem = (AdjustButtomItemView) findViewById(R.id.btn_sharpen);

        saturationItem = (AdjustButtomItemView) findViewById(R.id.btn_saturation);
        contrastItem = (AdjustButtomItemView) findViewById(R.id.btn_comtrait);
        highlightItem = (AdjustButtomItemView) findViewById(R.id.btn_hightlight);
        colorTempItem = (AdjustButtomItemView) findViewById(R.id.btn_colotemp);
        shadowItem = (AdjustButtomItemView) findViewById(R.id.btn_shadow);
        rotateItem = (AdjustButtomItemView) findViewById(R.id.btn_rotate);

        adjustSeekBar = (SeekBar) findViewById(R.id.adjust_seekbar);
        filterSeekBar = (SeekBar) findViewById(R.id.filter_seekbar);
        adjustPanelLayout = (FrameLayout) findViewById(R.id.ly_seek_adjust);
        filterSeekLayout = (FrameLayout) findViewById(R.id.ly_seek_filter);
        rotateLayout = (LinearLayout) findViewById(R.id.ly_rotate);

        backLayout = (FrameLayout) findViewById(R.id.btn_pre);
        saveLayout = (FrameLayout) findViewById(R.id.btn_save);
        closeLayout = (FrameLayout) findViewById(R.id.btn_close);
        completeLayout = (FrameLayout) findViewById(R.id.btn_complet);
        rotateRightLayout = (FrameLayout) findViewById(R.id.btn_rotate_right);
        flipHorizontalLayout = (FrameLayout) findViewById(R.id.btn_flip_h);
        flipVerticalLayout = (FrameLayout) findViewById(R.id.btn_flip_v);
        filterDoneLayout = (FrameLayout) findViewById(R.id.btn_filter_done);
        filterDoneIcon = (ImageView) findViewById(R.id.iv_filter_done);
        progressText = (TextView) findViewById(R.id.txt_progress);
        filterProgressText = (TextView) findViewById(R.id.txt_filter_progress);

        fbShareButton = (ImageButton) findViewById(R.id.btn_share_fb);
        instagramShareButton = (ImageButton) findViewById(R.id.btn_share_instagram);
        lineShareButton = (ImageButton) findViewById(R.id.btn_share_line);
        twitterShareButton = (ImageButton) findViewById(R.id.btn_share_twitter);
        fbMessageShareButton = (ImageButton) findViewById(R.id.btn_share_fb_message);
        weiboShareButton = (ImageButton) findViewById(R.id.btn_share_weibo);

        shareScrollView = (ShareScrollView) findViewById(R.id.share_scroll_view);
        // Actions from the share panel's scroll view arrive in onShareAction.
        shareScrollView.setCallback(this);

        adjustNameText = (TextView) findViewById(R.id.tv_adjust_fun);

        shareLayout = (FrameLayout) findViewById(R.id.layout_share);
        bottomShareContainer = (FrameLayout) findViewById(R.id.bottom_share_container);
        closeShareLayout = (FrameLayout) findViewById(R.id.btn_close_share);
        shareTipsLayout = (FrameLayout) findViewById(R.id.ly_share_tips);

        glContainer = (FrameLayout) findViewById(R.id.gl_container);

        // Both calls use only views found above. The mode buttons and the filter list are looked
        // up afterwards, so neither call may touch them.
        bindListeners();

        setupAdjustItems();

        filterModeButton = (ImageButton) findViewById(R.id.btn_filter);
        adjustModeButton = (ImageButton) findViewById(R.id.btn_adjust);
        filterModeButton.setOnClickListener(modeSwitchListener);
        adjustModeButton.setOnClickListener(modeSwitchListener);
        filterModeButton.setSelected(true);
        adjustLayout = (FrameLayout) findViewById(R.id.ly_adjust);
        filterLayout = (FrameLayout) findViewById(R.id.ly_filter);
        filterListView = (TFilterListScrollView) findViewById(R.id.filter_list_view);

        // Camera images come from BitmapSaver; otherwise the extra is parsed as a URI and loaded.
        // With neither, nothing is loaded and the preview is never built.
        if (fromCamera) {
            loadCameraImage();
        } else if (originalImagePath != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(Uri.parse(originalImagePath));
            loadPhotos(uris);
        }

        filterModeButton.post(new Runnable() { // space the two mode buttons evenly across the screen width
            @Override
            public void run() {
                // Posted so the button has been measured and getWidth returns its real width.
                layoutModeButtons();
            }
        });
    }

    /**
     * Splits the spare width into three equal gaps: left of the filter button, between the two
     * buttons, and right of the adjust button. Example: a width of 1080 with buttons 180 wide
     * gives (1080 − 360) / 3 = 240 for each side and 240 between them.
     */
    private void layoutModeButtons() {
        int sideMargin = (getResources().getDisplayMetrics().widthPixels - filterModeButton.getWidth() * 2) / 3;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) filterModeButton.getLayoutParams();
        layoutParams.leftMargin = sideMargin;
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        filterModeButton.requestLayout();

        layoutParams = (FrameLayout.LayoutParams) adjustModeButton.getLayoutParams();
        layoutParams.rightMargin = sideMargin;
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        adjustModeButton.requestLayout();
    }

    private void bindListeners() {

        // Holding a finger on the preview shows the untouched source image over it, and lifting or
        // cancelling hides it again. Moves change nothing. Returning true keeps the rest of the
        // gesture's events coming to this listener.
        glContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (originalImageView != null) {
                            originalImageView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        if (originalImageView != null) {
                            originalImageView.setVisibility(View.INVISIBLE);
                        }
                        break;
                }
                return true;
            }
        });

        closeLayout.setOnClickListener(topBarListener);
        completeLayout.setOnClickListener(topBarListener);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        saveLayout.setOnClickListener(saveListener);
        rotateRightLayout.setOnClickListener(rotateFlipListener);
        flipHorizontalLayout.setOnClickListener(rotateFlipListener);
        flipVerticalLayout.setOnClickListener(rotateFlipListener);
        // The done button commits the current filter into baseBitmap.
        filterDoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetFilter();
            }
        });

        closeShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSharePanel(false);
            }
        });


        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSharePanel(false);
            }
        });

        fbShareButton.setOnClickListener(shareListener);
        instagramShareButton.setOnClickListener(shareListener);
        fbMessageShareButton.setOnClickListener(shareListener);
        lineShareButton.setOnClickListener(shareListener);
        twitterShareButton.setOnClickListener(shareListener);
        weiboShareButton.setOnClickListener(shareListener);
    }

    /**
     * Commits the filtered preview as the new base and shows it. It then returns the filter
     * controls to their defaults, so further filters build on the result. The selection is logged
     * before the reset, while selectedFilterIndex still names the chosen filter.
     */
    private void resetFilter() {
        logFilterSelected();
        baseBitmap = previewBitmap;
        glSurfaceView.updateOriImage(baseBitmap);
        filterSeekLayout.setVisibility(View.INVISIBLE);
        filterSeekBar.setProgress(70);
        filterStrength = 0.7f;
        selectedFilterId = 10000;
        filterListView.cancelSelected();
        resetFilterThumbnails();
    }

    private void loadCameraImage() { // loads the captured bitmap kept by BitmapSaver
        showProgressDialog();
        // Fetching and rotating run on a worker thread; building the preview goes back to the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sourceBitmap = BitmapSaver.getInstance().getBitmap();
                // A missing or recycled bitmap closes the dialog and finishes the screen.
                if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            finish();
                        }
                    });
                    return;
                }
                rotateOriginalBitmap();
                // The mutable copy is taken after rotation, so sourceBitmap and baseBitmap share
                // the same orientation.
                baseBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupPreview();
                        dismissProgressDialog();
                    }
                });
            }
        }).start();
    }

    /**
     * Replaces sourceBitmap with a rotated copy built from the orientation code; normal
     * orientation still makes a copy at 0 degrees. A code outside the four constants leaves the
     * bitmap as it is. An Exception prints its trace and keeps the previous bitmap.
     */
    private void rotateOriginalBitmap() {
        try {
            Matrix m = new Matrix();
            if (orientation == orientation270) {
                m.postRotate(270);
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), m, true);
            } else if (orientation == orientation90) {
                m.postRotate(90);
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), m, true);
            } else if (orientation == orientationNormal) {
                m.postRotate(0);
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), m, true);
            } else if (orientation == orientation180) {
                m.postRotate(180);
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), m, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the filter list with one item per filter, each showing a 50 dp thumbnail of
     * baseBitmap. It then starts rendering the real thumbnails and highlights the filter whose id
     * came in the intent. If ids repeat, the last match wins; if none match, the first item is
     * selected.
     */
    private void setupFilterList() {
        filterInfos = FilterInfoManager.getInstance().getFilterInfos();
        thumbnailBitmap = BitmapDecoder.scale(baseBitmap, DensityUtil.dpToPx(this, 50), DensityUtil.dpToPx(this, 50));

        int i = 0;
        selectedFilterIndex = 0;
        for (FilterInfo filterInfo : filterInfos) {
            if (selectedFilterId == filterInfo.id) {
                selectedFilterIndex = i;
            }

            i++;
            filterListView.addFilterItem(thumbnailBitmap, filterInfo.name);
        }
        filterListView.setCallback(this);
        // Starts at filterThumbIndex, which is still 1 on the first setup, so item 0 keeps the
        // plain thumbnail.
        generateNextThumbnail();
        filterListView.setItemSelected(selectedFilterIndex, true);
    }


    /**
     * 50 is the neutral midpoint for most adjustments. Shadow and highlight start at 0, which
     * applyAdjustValue maps to shadow 0.0 and highlight 1.0.
     */
    private void setupAdjustItems() {
        adjustValues = new HashMap<String, Integer>();

        adjustValues.put(brightnessKey, 50);
        adjustValues.put(balanceKey, 50);
        adjustValues.put(contrastKey, 50);
        adjustValues.put(sharpnessKey, 50);
        adjustValues.put(exposureKey, 50);
        adjustValues.put(saturationKey, 50);
        adjustValues.put(colorTempKey, 50);
        adjustValues.put(shadowKey, 0);
        adjustValues.put(highlightKey, 0);
        adjustValues.put(cornerKey, 50);

        //listeners
        balanceItem.setOnClickListener(adjustItemListener);
        sharpenItem.setOnClickListener(adjustItemListener);
        brightnessItem.setOnClickListener(adjustItemListener);
        contrastItem.setOnClickListener(adjustItemListener);
        saturationItem.setOnClickListener(adjustItemListener);
        colorTempItem.setOnClickListener(adjustItemListener);
        shadowItem.setOnClickListener(adjustItemListener);
        highlightItem.setOnClickListener(adjustItemListener);
        rotateItem.setOnClickListener(adjustItemListener);

        // These tags carry the keys that adjustItemListener reads back.
        sharpenItem.setTag(sharpnessKey);
        balanceItem.setTag(balanceKey);
        brightnessItem.setTag(brightnessKey);
        contrastItem.setTag(contrastKey);
        saturationItem.setTag(saturationKey);
        colorTempItem.setTag(colorTempKey);
        shadowItem.setTag(shadowKey);
        highlightItem.setTag(highlightKey);
        rotateItem.setTag(rotateKey);

        brightnessItem.setSelected(false);
        saturationItem.setSelected(false);
        contrastItem.setSelected(false);
        sharpenItem.setSelected(false);
        colorTempItem.setSelected(false);
        shadowItem.setSelected(false);
        highlightItem.setSelected(false);
        balanceItem.setSelected(false);
        rotateItem.setSelected(false);

        sharpenItem.setData(R.drawable.gr_color_sharpen, R.string.adjust_sharpen);
        contrastItem.setData(R.drawable.gr_color_contrast, R.string.adjust_contrast);
        balanceItem.setData(R.drawable.gr_color_wb, R.string.adjust_whiteblance);
        saturationItem.setData(R.drawable.gr_color_saturation, R.string.adjust_saturation);
        brightnessItem.setData(R.drawable.gr_color_gamma, R.string.adjust_gamma);
        colorTempItem.setData(R.drawable.gr_color_temperature, R.string.adjust_colortemp);
        shadowItem.setData(R.drawable.gr_color_shadow, R.string.adjust_shadow);
        highlightItem.setData(R.drawable.gr_color_highlight, R.string.adjust_highlight);
        rotateItem.setData(R.drawable.gr_color_rotate, R.string.adjust_rotate);


        // Both bars run from 0 to 100. The filter bar starts at filterStrength times 100,
        // truncated to an int.
        adjustSeekBar.setMax(100);
        adjustSeekBar.setProgress(50);
        // Sets the label before any item is chosen, while currentAdjustKey is still null.
        updateProgressText(50);

        adjustSeekBar.setOnSeekBarChangeListener(adjustSeekListener);

        filterSeekBar.setMax(100);
        filterSeekBar.setProgress((int) (filterStrength * 100));
        filterSeekBar.setOnSeekBarChangeListener(filterSeekListener);
    }


    /**
     * Fades the panel in over 300 ms; hiding it is immediate.
     */
    private void showFilterPanel(boolean show) {
        if (show) {
            ObjectAnimator alphaIn = ObjectAnimator.ofFloat(filterLayout, "alpha", 0f, 1f);
            alphaIn.setDuration(300);
            alphaIn.start();
            filterLayout.setVisibility(View.VISIBLE);
        } else {
            filterLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void showAdjustPanel(boolean show) {
        if (show) {
            ObjectAnimator alphaIn = ObjectAnimator.ofFloat(adjustLayout, "alpha", 0f, 1f);
            alphaIn.setDuration(300);
            alphaIn.start();
            adjustLayout.setVisibility(View.VISIBLE);
        } else {
            adjustLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Showing the panel hides the back and save buttons while an adjustment is open. Hiding
     * restores those buttons at once but makes the panel invisible only when its slide ends.
     * clearAnimation first stops any slide that is still running.
     */
    private void toggleAdjustPanel(boolean show) {
        adjustPanelLayout.clearAnimation();

        if (show) {
            final Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
            // fillAfter keeps the panel at the animation's final position once the slide ends.
            animation.setFillAfter(true);
            adjustPanelLayout.startAnimation(animation);
            adjustPanelLayout.setVisibility(View.VISIBLE);
            backLayout.setVisibility(View.INVISIBLE);
            saveLayout.setVisibility(View.INVISIBLE);
        } else {
            backLayout.setVisibility(View.VISIBLE);
            saveLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
            animation.setFillAfter(true);
            animation.setInterpolator(new LinearInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    adjustPanelLayout.clearAnimation();
                    adjustPanelLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            adjustPanelLayout.startAnimation(animation);
        }


    }

    /**
     * Showing fades in the overlay and runs the slide on the share button container. It then fades
     * the tips in over 300 ms, holds them, and fades them out. Hiding fades the overlay and slides
     * the container away, making each invisible when its own animation ends, and hides the tips at
     * once.
     */
    private void toggleSharePanel(boolean show) {
        if (show) {
            shareLayout.clearAnimation();
            shareLayout.setVisibility(View.VISIBLE);
            ObjectAnimator alphaIn = ObjectAnimator.ofFloat(shareLayout, "alpha", 0f, 1f);
            alphaIn.setDuration(300);
            alphaIn.start();

            bottomShareContainer.setVisibility(View.VISIBLE);
            final Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ObjectAnimator alphaIn = ObjectAnimator.ofFloat(shareTipsLayout, "alpha", 0f, 1f);
                    alphaIn.setDuration(300);
                    alphaIn.start();
                    alphaIn.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ObjectAnimator alphaOut = ObjectAnimator.ofFloat(shareTipsLayout, "alpha", 1f, 0f);
                            alphaOut.setDuration(300);
                            // The tips fade out after being held for 1.5 s.
                            alphaOut.setStartDelay(1500);
                            alphaOut.start();
                            alphaOut.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    shareTipsLayout.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

                    shareTipsLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            bottomShareContainer.startAnimation(animation);
        } else {
            shareLayout.clearAnimation();
            ObjectAnimator alphaIn = ObjectAnimator.ofFloat(shareLayout, "alpha", 1f, 0f);
            alphaIn.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    shareLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            alphaIn.setDuration(300);
            alphaIn.start();

            bottomShareContainer.clearAnimation();
            final Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomShareContainer.clearAnimation();
                    bottomShareContainer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            bottomShareContainer.startAnimation(animation);


            shareTipsLayout.clearAnimation();
            shareTipsLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks up the filter by selectedFilterId. If no FilterInfo matches the id, nothing is applied
     * and the preview stays as it is.
     */
    private void applyCurrentFilter() {
        FilterInfo filterInfo = FilterInfoManager.getInstance().getFilterInfoById(selectedFilterId);
        if (filterInfo != null) {
            FilterEffect effect = FilterEffectProvider.get(this).create(filterInfo);
            applyFilterEffect(effect, filterInfo.name);
        }
    }

    /**
     * A pass-through effect shows baseBitmap directly, with no thread or dialog. Any other effect
     * renders a mutable copy of baseBitmap at filterStrength on a new thread, leaving baseBitmap
     * itself unchanged. The result is stored in previewBitmap and pushed to the view on the UI
     * thread.
     */
    private void applyFilterEffect(final FilterEffect appliedEffect, final String filterName) {
        try {
            if (appliedEffect != null) {
                Log.d("LYH", "start  do filter operation:" + filterName);
                if (appliedEffect.passThrough) {
                    previewBitmap = baseBitmap;
                    glSurfaceView.updateOriImage(baseBitmap);
                } else {
                    showProgressDialog();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                Bitmap bitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                previewBitmap = FilterRenderer.render(ProEditAdjustActivity.this, bitmap, appliedEffect, filterStrength);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        glSurfaceView.updateOriImage(previewBitmap);
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {

                                // Closes the progress dialog whether rendering succeeded or threw.
                                dismissProgressDialog();
                            }

                        }
                    }).start();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the URIs through PhotoLoader, capped at ScreenSizeUtil.getMaxImageSize(1); results
     * arrive in photoLoadCallback. If starting the load fails, the trace is printed and nothing
     * else happens, so the screen is left without a preview.
     */
    private void loadPhotos(ArrayList<Uri> uris) {
        try {
            photoLoader = new PhotoLoader();
            photoLoader.setCallback(photoLoadCallback);
            photoLoader.setUris(uris);
            photoLoader.setConfig(ScreenSizeUtil.getMaxImageSize(1));
            photoLoader.load(new ArrayList[]{uris});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sizes and places the preview container, creates the surface view showing sourceBitmap, and
     * adds the hidden original overlay. It then builds the filter list and applies the filter from
     * the intent. Both load paths call it on the UI thread after sourceBitmap and baseBitmap are
     * set.
     */
    private void setupPreview() {
        Point size = computePreviewSize();
        final int screenHeight = getResources().getDisplayMetrics().heightPixels;
        final int screenWidth = getResources().getDisplayMetrics().widthPixels;

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        flp.width = size.x;
        flp.height = size.y;
        flp.gravity = Gravity.LEFT | Gravity.TOP;
        // Centres the preview horizontally, and vertically within the band between a 44 dp top bar
        // and a 140 dp bottom area. Example at density 3 on a 1080x1920 screen with a 1026x1368
        // preview: left is (1080 − 1026) / 2 = 27 and top is (1920 − 552 − 1368) / 2 + 132 = 132.
        flp.leftMargin = (screenWidth - size.x) / 2;
        flp.topMargin = (screenHeight - DensityUtil.dpToPx(this, 184) - size.y) / 2 + DensityUtil.dpToPx(this, 44);

        glContainer.setLayoutParams(flp);

        glSurfaceView = new AdjustGLSurfaceView(this);

        glSurfaceView.setBackgroundColor(0x00FFFFFF); // fully transparent white
        glSurfaceView.setOriImage(sourceBitmap);
        glSurfaceView.setOperateDelegate(this);
        glContainer.addView(glSurfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));


        // The overlay is created once and added after the surface view, so it sits above the
        // preview for the touch handler to reveal.
        if (originalImageView == null) {
            originalImageView = new ImageView(this);
            originalImageView.setScaleType(ImageView.ScaleType.FIT_START);
            glContainer.addView(originalImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        originalImageView.setImageBitmap(sourceBitmap);
        originalImageView.setVisibility(View.INVISIBLE);

        // Uses the white done icon when the preview nearly fills the space, within 60 dp of the
        // width and 214 dp of the height, and the dark icon otherwise.
        if(size.x >= screenWidth - DensityUtil.dpToPx(this, 60) && size.y >= screenHeight - DensityUtil.dpToPx(this, 214)) {
            filterDoneIcon.setImageResource(R.drawable.gr_filter_done_white);
        }
        else {
            filterDoneIcon.setImageResource(R.drawable.gr_filter_done_dark);
        }
        setupFilterList();
        // previewBitmap must point at baseBitmap before the filter is applied, so a pass-through
        // or unknown filter still leaves a valid preview for rotate, flip and save.
        previewBitmap = baseBitmap;
        applyCurrentFilter();
    }


    /**
     * Fits sourceBitmap, keeping its aspect ratio, into the screen less 16 dp of width and 184 dp
     * of height; smaller images are scaled up. Example at density 3 on a 1080x1920 screen: the box
     * is 1032x1368. A 3000x4000 image has ratio 0.75, below 0.754, so the scale is 4000 / 1368 ≈
     * 2.92 and the size is 1026x1368.
     */
    private Point computePreviewSize() {
        float screenPadding = 16;
        float maxWidth = getResources().getDisplayMetrics().widthPixels - DensityUtil.dpToPx(this, screenPadding);
        float maxHeight = getResources().getDisplayMetrics().heightPixels - DensityUtil.dpToPx(this, 44 + 140);

        float sourceWidth = sourceBitmap.getWidth();
        float sourceHeight = sourceBitmap.getHeight();

        float goalRatio = sourceWidth / sourceHeight;
        float screenRatio = maxWidth / maxHeight;

        float scaleNumber = sourceWidth / maxWidth;
        if (goalRatio < screenRatio) { // captured image is taller
            scaleNumber = sourceHeight / maxHeight;
        }

        return new Point((int) (sourceWidth / scaleNumber), (int) (sourceHeight / scaleNumber));

    }

    /**
     * Stores the progress for the open item, then converts it to the value that the view's setter
     * for that item expects. Nothing happens in filter mode or before the surface view exists.
     * Each branch compares currentAdjustKey with its key by reference, so at most one branch
     * matches.
     */
    private void applyAdjustValue(int progress) {

        if (glSurfaceView != null && !isFilterMode) {
            adjustValues.put(currentAdjustKey, progress);
            if (currentAdjustKey == exposureKey) {
                // range here is 0.7-1.5
                int center = 50;
                float exposure = 0.7f;
                if (progress > 50) {
                    exposure = 1.0f + (float) (progress - 50) / center * 0.5f;

                } else {
                    exposure = 0.7f + (float) progress / center * 0.3f;
                }

                Log.e(logTag, "exposure:" + exposure);
            }

            // Piecewise so that 50 gives 1.0: above 50 the value runs from 1.0 to 1.5, and below
            // 50 from 0.7 to 1.0. Example: 75 gives 1.0 + 25 / 50 × 0.5 = 1.25, and 20 gives 0.7 +
            // 0.4 × 0.3 = 0.82.
            if (currentAdjustKey == balanceKey) {
                int center = 50;
                float balance = 1.0f;
                if (progress > 50) {
                    balance = 1.0f + (float) (progress - 50) / center * 0.5f;

                } else {
                    balance = 0.7f + (float) progress / center * 0.3f;

                }

                Log.e(logTag, "balance:" + balance);

                glSurfaceView.setWhiteblance(balance);
            }


            // Higher progress gives a lower gamma value. Example: 25 gives 3 − 0.5 × 2 = 2.0, and
            // 75 gives 1 − 0.5 × 0.7 = 0.65.
            if (currentAdjustKey == brightnessKey) {
                int center = 50;
                float brightness = 1.0f;
                if (progress < 50) {
                    //[1.0,3.0]
                    brightness = 3 - (float) progress / center * 2;

                } else {
                    //[0.3,1.0]
                    brightness = 1f - (float) (progress - 50) / center * 0.7f;


                }
                Log.e(logTag, "brightness:" + brightness);
                glSurfaceView.setGamma(brightness);
            }

            if (currentAdjustKey == saturationKey) {
                // Runs from 0 to 2 with 1.0 at the midpoint; 75 gives 1.5.
                float value = 2.0f * progress / 100;
                Log.e(logTag, "saturation:" + value);

                glSurfaceView.setSaturation(value);

            }

            // Maps 0–100 onto −1..1, so 50 gives 0, 75 gives 0.5 and 0 gives −1.
            if (currentAdjustKey == sharpnessKey) {

                //sharpen [-1,1]
                float sharpness = 2.0f * progress / 100 - 1.0f;

                Log.e(logTag, "sharpeness:" + sharpness);
                glSurfaceView.setSharpness(sharpness);

            }
            if (currentAdjustKey == contrastKey) {
                // Runs from 0.5 to 1.5 with 1.0 at 50; 80 gives 1.3.
                float contr = 0.5f + 1.0f * progress / 100.0f;

                Log.e(logTag, "constait:" + contr);
                glSurfaceView.setContrast(contr);
            }

            if (currentAdjustKey == shadowKey) {
                // Runs from 0 to 1 with the bar; the default of 0 gives 0.0.
                float shadow = progress / 100.0f * 1.0f;
                Log.e(logTag, "Shadow:" + shadow);
                glSurfaceView.setShadow(shadow);
            }

            if (currentAdjustKey == highlightKey) {
                // Reversed relative to the bar: progress 0 gives 1.0, 100 gives 0.0, and 30 gives
                // 0.7.
                float highlight = (100 - progress) / 100.0f;
                Log.e(logTag, "Highlight:" + highlight);
                glSurfaceView.setHighlight(highlight);
            }

            // Split at 50 into two linear ranges that meet at 6600. Example: 75 gives 6600 + 0.5 ×
            // 33400 = 23300, and 25 gives 1000 + 0.5 × 5600 = 3800.
            if (currentAdjustKey == colorTempKey) {

                int center = 50;
                float temperature = 1.0f;
                if (progress > 50) {
                    //[6600,40000]
                    temperature = 6600 + ((float) (progress - 50) / center) * (40000 - 6600);

                } else {
                    //[1000,6600]
                    temperature = 1000 + ((float) (progress) / center) * (6600 - 1000);

                }
                Log.e(logTag, "Colortemprature:" + temperature);

                glSurfaceView.setColortemprature(temperature);
            }

            if (currentAdjustKey == cornerKey) {

            }
        }
    }

    /**
     * Returns a filtered copy rotated by degrees, clockwise on screen for positive values; at 90
     * degrees the width and height swap.
     */
    private Bitmap rotateBitmap(Bitmap src, float degrees) {
        Matrix matrix = new Matrix();

        int height = src.getHeight();
        int width = src.getWidth();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
    }

    /**
     * Mirrors through a 3x3 matrix that negates one axis. Any direction other than 0 or 1 leaves
     * the matrix unset and returns null, which rotateFlipListener ignores.
     */
    private Bitmap flipBitmap(Bitmap src, int direction) {
        float[] mirror = null;

        switch (direction) {
            case 0://horizontal flip
                mirror = new float[]{-1, 0, 0, 0, 1, 0, 0, 0, 1};
                break;
            case 1://vertical flip
                mirror = new float[]{1, 0, 0, 0, -1, 0, 0, 0, 1};
                break;
        }
        Bitmap bitmap = null;
        if (mirror != null) {
            Matrix matrix = new Matrix();
            matrix.setValues(mirror);
            bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * Shows at most one dialog. While one is held, further calls do nothing, so overlapping
     * operations share it and the first dismissal closes it. Cancelling the dialog clears the
     * field so that a later call can show a new one.
     */
    private void showProgressDialog() {
        String title = InstaCameraApplication.appContext.getResources().getString(R.string.processing_tip);
        if (progressDialog == null) {
            progressDialog = LoadingDialog.show(this, title, true, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissProgressDialog();
                }
            }, false);
        }
    }

    /**
     * After the first call, further calls do nothing until a new dialog is shown.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what BitmapSaver holds, which is where loadCameraImage took its source from.
        BitmapSaver.getInstance().release();
        dismissProgressDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The surface view exists only after setupPreview, hence the null checks here and in
        // onResume.
        if (glSurfaceView != null) {
            glSurfaceView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryAgent.onPageView();
        if (glSurfaceView != null) {
            glSurfaceView.onResume();
        }
    }


    @Override
    public void onBitmap(final Bitmap bitmap) {
        // Moves to the UI thread before touching views and fields.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ignores null and recycled bitmaps and the source bitmap itself.
                if (bitmap != null && !bitmap.isRecycled() && bitmap != sourceBitmap) {
                    // A save keeps a copy for sharing and writes the file while the dialog shows.
                    // It runs the media scan on a worker thread, then closes the dialog and opens
                    // the share panel. A null file shows a failure toast instead.
                    if (isSaving) {
                        isSaving = false;

                        shareBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                        showProgressDialog();
                        final File file = StorageUtil.saveBitmap(bitmap);

                        if (file == null) {
                            dismissProgressDialog();
                            Toast.makeText(ProEditAdjustActivity.this, R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
                        } else {
                            // The file URI is kept for the messenger share, which takes a URI
                            // rather than a bitmap.
                            shareUri = Uri.fromFile(file);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    StorageUtil.scanFile(file.getAbsolutePath(), ProEditAdjustActivity.this);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                            Log.v("LYH", " ----- save image succeed.");
                                            toggleSharePanel(true);
                                        }
                                    });
                                }
                            }).start();
                        }
                    } else {
                        // Otherwise the bitmap is a committed adjustment. It becomes both base and
                        // preview, the thumbnails are marked stale, and the opened value is
                        // re-applied before the adjustment timer stops.
                        filtersLoaded = false;
                        baseBitmap = bitmap;
                        previewBitmap = bitmap;
                        glSurfaceView.updateOriImage(bitmap);

                        applyAdjustValue(currentAdjustValue);
                        logAdjustmentEnd(currentAdjustKey);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost layer first: the share panel, then an open adjustment, and
        // only then the screen.
        dismissProgressDialog();
        if (shareLayout.getVisibility() == View.VISIBLE) {
            toggleSharePanel(false);
        } else if (adjustPanelLayout.getVisibility() == View.VISIBLE) {
            toggleAdjustPanel(false);
        } else {
            finish();
        }
    }

    /**
     * Shows the offset from the midpoint: 30 becomes "-20" and 65 becomes "15". Highlight and
     * shadow show the raw value instead. The label's left margin is 18 dp plus (filterSeekBar
     * width − 3 dp) × progress / 100.
     */
    private void updateProgressText(int progress) {
        String text = "";
        if (progress > 50) {
            text = String.valueOf(progress - 50);
        } else if (progress < 50) {
            text = "-" + String.valueOf(50 - progress);
        } else if (progress == 50) {
            text = "0";
        }

        if (currentAdjustKey == highlightKey || currentAdjustKey == shadowKey) {  // special rule, for highlight and shadow value, we should always display the progress
            text = String.valueOf(progress);
        }

        progressText.setText(text);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progressText.getLayoutParams();
        int margin = DensityUtil.dpToPx(this, 18) + (int) ((filterSeekBar.getWidth() - DensityUtil.dpToPx(this, 3)) * progress / 100.0f);
        layoutParams.leftMargin = margin;
        progressText.requestLayout();
        Log.d("LYH","adjust bar width:" + adjustSeekBar.getWidth());
    }

    /**
     * Sets the label's left margin to 16 dp plus (bar width − 33 dp) × progress / 100. At 50 on a
     * 900 px bar at density 3 that is 48 + (900 − 99) × 0.5 = 48 + 400 = 448 px.
     */
    private void updateFilterProgressText(int progress) {
        filterProgressText.setText(String.valueOf(progress));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) filterProgressText.getLayoutParams();
        int margin = DensityUtil.dpToPx(this, 16) + (int) ((filterSeekBar.getWidth() - DensityUtil.dpToPx(this, 33)) * progress / 100.0f);
        layoutParams.leftMargin = margin;
        filterProgressText.requestLayout();
    }


    @Override
    public void onFilterSelected(int index, String filterName) {
        Log.v("LYH", " ------ filterSelected:" + filterName);
        logFilterClick(filterName);
        // An index outside filterInfos throws inside the try and is printed.
        try {
            FilterInfo filter = filterInfos.get(index);
            // Tapping the selected filter again toggles the strength bar without rendering again;
            // "OR" never shows the bar.
            if (selectedFilterId == filter.id) {
                if ((filterSeekLayout.getVisibility() != View.VISIBLE) && !filterName.equalsIgnoreCase("OR")) {
                    filterSeekLayout.setVisibility(View.VISIBLE);
                } else {
                    filterSeekLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                // A newly chosen filter shows the strength bar, except for "OR", records its id
                // and index, and renders at the current strength.
                if (filterName.equalsIgnoreCase("OR")) {
                    filterSeekLayout.setVisibility(View.INVISIBLE);
                } else {
                    filterSeekLayout.setVisibility(View.VISIBLE);
                }
                selectedFilterId = filter.id;
                selectedFilterIndex = index;
                applyCurrentFilter();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetFilterThumbnails() {
        // Bumping thumbnailChain makes PreviewHandler drop results from any run still in flight.
        // The new run places a fresh 40 dp thumbnail of baseBitmap at index 0 and starts rendering
        // at index 1.
        filterThumbIndex = 1;
        thumbnailChain++;

        thumbnailBitmap = BitmapDecoder.scale(baseBitmap, DensityUtil.dpToPx(this, 40), DensityUtil.dpToPx(this, 40));
        filterListView.placeFilterItem(thumbnailBitmap, 0);
        generateNextThumbnail();
    }

    /**
     * Renders one thumbnail per call on a new thread and hands it to previewHandler. The handler
     * places it and calls this again for the next index, unless resetFilterThumbnails has started
     * a newer chain since. The chain ends after the last filter, dismissing the progress dialog.
     * It also stops early if a render returns null. Thumbnails use the current filterStrength.
     */
    private void generateNextThumbnail() {
        if (filterThumbIndex >= filterInfos.size()) {
            dismissProgressDialog();
            return;
        }

        final FilterInfo filterInfo = filterInfos.get(filterThumbIndex);
        // The chain number is captured now and sent in arg1, so a reset that happens during
        // rendering can be detected later.
        final int chain = thumbnailChain;
        // Without a thumbnail nothing starts, and the run stops here without reaching the
        // dismissal above.
        if (thumbnailBitmap != null) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each render works on its own mutable copy, leaving thumbnailBitmap as the
                    // shared input for the next index.
                    Bitmap bitmap = thumbnailBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    FilterEffect effect = FilterEffectProvider.get(ProEditAdjustActivity.this).create(filterInfo);
                    Bitmap result = FilterRenderer.render(ProEditAdjustActivity.this, bitmap, effect, filterStrength);

                    // The message carries what 0, the chain number in arg1, and the result, which
                    // may be null, in obj.
                    Message msg = Message.obtain(previewHandler, 0, chain, 0, result);
                    previewHandler.sendMessage(msg);
                }
            }).start();
        }
    }

    @Override
    public void onShareAction(String key, Object value) {
        if (key != null) {
            if (key.equalsIgnoreCase("SHARE_FB")) {
                if (shareBitmap != null) {
                    shareToFacebook(shareBitmap);
                }
            } else if (key.equalsIgnoreCase("SHARE_FB_MESSAGE")) {
                if (shareUri != null) {
                    shareToFacebookMessenger(shareUri);
                }
            } else if (key.equalsIgnoreCase("SHARE_QQ")) {
                if (shareBitmap != null) {
                    shareToQq(shareBitmap);
                }
            } else if (key.equalsIgnoreCase("SHARE_WECHAT")) {
                if (shareBitmap != null) {
                    shareToWechat(shareBitmap);
                }
            } else if (key.equalsIgnoreCase("SHARE_TIMELINE")) {
                if (shareBitmap != null) {
                    shareToMoments(shareBitmap);
                }
            } else if (key.equalsIgnoreCase("SHARE_SINA")) {
                if (shareBitmap != null) {
                    shareToWeibo(shareBitmap);
                }
            } else if (key.equalsIgnoreCase("SHARE_TWITTER")) {
                if (shareBitmap != null) {
                    shareToTwitter(shareBitmap);
                }
            } else if (key.equalsIgnoreCase("SHARE_TUMBLR")) {
                if (shareBitmap != null) {
                    shareToTumblr(shareBitmap);
                }
            } else if (key.equalsIgnoreCase("SHARE_TALK")) {
                if (shareBitmap != null) {
                    shareToKakaoTalk(shareBitmap);
                }
            } else if (key.equalsIgnoreCase("SHARE_LINE")) {
                if (shareBitmap != null) {
                    shareToLine(shareBitmap);
                }
            } else if (key.equalsIgnoreCase("SHARE_INSTAGRAM")) {
                if (shareBitmap != null) {
                    shareToInstagram(shareBitmap);
                }
            }
        }
    }

    /**
     * Places the thumbnail at the current index and then advances it, so the following
     * generateNextThumbnail reads the next filter.
     */
    private void addFilterThumbnail(Bitmap result) {
        filterListView.placeFilterItem(result, filterThumbIndex++);
    }

    /**
     * Holds the activity through a WeakReference, so queued thumbnails do not keep a finished
     * activity reachable; messages that arrive after it is collected are dropped.
     */
    static class PreviewHandler extends Handler {
        private WeakReference<ProEditAdjustActivity> activityRef;

        public PreviewHandler(ProEditAdjustActivity activity) {
            this.activityRef = new WeakReference<ProEditAdjustActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ProEditAdjustActivity activity = activityRef.get();
            if (activity == null || msg == null) return;

            final Bitmap bitmap = (Bitmap) msg.obj;
            final int chain = msg.arg1;
            if (bitmap != null) {
                // The chain check runs inside the posted runnable, so a reset that happens after
                // the message arrives still drops the result. Example: a chain 3 result that runs
                // after a reset moved thumbnailChain to 4 is ignored and starts no further render.
                activity.glContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (chain == activity.thumbnailChain) {
                            activity.addFilterThumbnail(bitmap);
                            activity.generateNextThumbnail();
                        }
                    }
                });
            }
        }
    }

    /**
     * Each ShareHelper-based method below follows the same pattern. It shows the progress dialog,
     * logs an event, calls ShareHelper with a target tag, and dismisses the dialog in the callback
     * whatever the result.
     */
    private void shareToLine(Bitmap bitmap) {
        showProgressDialog();

        logEvent("PhotoSharebyLine");
        ShareHelper.shareLine(this, bitmap, "sync_line", null, new ShareHelper.Callback() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                dismissProgressDialog();
            }
        });
    }

    private void shareToTwitter(Bitmap bitmap) {
        showProgressDialog();

        logEvent("PhotoSharebytwitter");
        ShareHelper.shareTwitter(this, bitmap, "sync_twitter", null, getResources().getString(R.string.app_name), new ShareHelper.Callback() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                dismissProgressDialog();
            }
        });
    }

    private void shareToWeibo(Bitmap bitmap) {
        showProgressDialog();

        logEvent("PhotoSharebySinaweibo");
        ShareHelper.shareSina(this, bitmap, "sync_sina", null, getResources().getString(R.string.app_name), new ShareHelper.Callback() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                dismissProgressDialog();
            }
        });
    }


    private void shareToQq(Bitmap bitmap) {
        showProgressDialog();

        logEvent("PhotoSharebyQQ");
        ShareHelper.shareQq(this, bitmap, "sync_qq", null, new ShareHelper.Callback() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                dismissProgressDialog();
            }
        });
    }

    private void shareToMoments(Bitmap bitmap) {
        showProgressDialog();

        logEvent("PhotoSharebyMonent");
        ShareHelper.shareMoments(this, bitmap, "sync_moment", null, new ShareHelper.Callback() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                dismissProgressDialog();
            }
        });
    }

    private void shareToWechat(Bitmap bitmap) {
        showProgressDialog();

        logEvent("PhotoSharebyWechat");
        ShareHelper.shareWechat(this, bitmap, "sync_wechat", null, new ShareHelper.Callback() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                dismissProgressDialog();
            }
        });
    }


    private void shareToInstagram(Bitmap bitmap) {
        showProgressDialog();

        String caption = getResources().getString(R.string.app_name);
        logEvent("PhotoSharebyInstagram");
        // The app name is passed as both text arguments.
        ShareHelper.shareInstagram(this, bitmap, "sync_instagram", caption, caption, new ShareHelper.Callback() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                dismissProgressDialog();
            }
        });
    }

    private void shareToFacebook(Bitmap bitmap) {
        showProgressDialog();

        String caption = getResources().getString(R.string.app_name);
        logEvent("PhotoSharebyFacebook");
        ShareHelper.shareFacebook(this, bitmap, "sync_facebook", null, caption, new ShareHelper.Callback() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                dismissProgressDialog();
            }
        });
    }

    private void shareToFacebookMessenger(Uri uri) {
        if (uri != null) {
            // Hands the saved file's URI to MessengerUtils as image/jpeg with request code 30013.
            // Unlike the other share methods, it shows no dialog and logs the event even when uri
            // is null.
            int shareRequestCode = 30013;
            MessengerUtils.shareToMessenger(
                    this,
                    shareRequestCode,
                    ShareToMessengerParams.newBuilder(uri, "image/jpeg")
                            .build());
        }

        logEvent("PhotoSharebyFacebookMessage");
    }

    private void shareToTumblr(Bitmap bitmap) {
        showProgressDialog();

        String caption = getResources().getString(R.string.app_name);
        logEvent("PhotoSharebyTumblr");
        ShareHelper.shareTumblr(this, bitmap, "sync_tumblr", caption, caption, new ShareHelper.Callback() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                dismissProgressDialog();
            }
        });
    }

    private void shareToKakaoTalk(Bitmap bitmap) {
        showProgressDialog();

        String caption = getResources().getString(R.string.app_name);
        logEvent("PhotoSharebyKakaoTalk");
        ShareHelper.shareKakao(this, bitmap, "sync_kakaotalk", caption, new ShareHelper.Callback() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Shown only when the app is not yet rated, the language is not "zh", and at least three saves
     * have been counted since the last reset, and a week (6.048E8 ms) has passed since the last
     * stored dismissal; 0 means never.
     */
    private void showRatingDialog() {
        int savePhotoTimes = PrefUtil.get("SavePhotoTimes", 0);
        boolean alreadyRated = PrefUtil.get("hasRateInSaveShareView1", false);

        if (!alreadyRated && Locale.getDefault().getLanguage().compareTo("zh") != 0) {
            long showfivestaralerttime = PrefUtil.get("showfivestaralerttime", 0L);
            long deltTime = System.currentTimeMillis() - showfivestaralerttime;
            // Example: three saves with the last dismissal eight days ago pass this check; two
            // saves, or a dismissal three days ago, do not.
            if (savePhotoTimes >= 3 && (showfivestaralerttime == 0 || deltTime > 6.048E8)) {

                // this is star on click listener
                final DialogInterface.OnClickListener onclickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int starID) {
                        dialog.dismiss();
                        int starcount = 0;
                        switch (starID) {
                            case R.id.dialog_five_star_0:
                                starcount = 1;
                                break;
                            case R.id.dialog_five_star_1:
                                starcount = 2;
                                break;
                            case R.id.dialog_five_star_2:
                                starcount = 3;
                                break;
                            case R.id.dialog_five_star_3:
                                starcount = 4;
                                break;
                            case R.id.dialog_five_star_4:
                                starcount = 5;
                                break;
                        }

                        // according to the star selection
                        if (starcount != 5) {
                            final int count = starcount;

                            // show alert2
                            new DialogBuilder.Builder(ProEditAdjustActivity.this)
                                    .setLayout(R.layout.dialog_five_star2)
                                    .setViewCallback(new DialogBuilder.ViewCallback() {
                                        @Override
                                        public void onViewCreated(View view) {
                                            int[] starIDs = new int[]{R.id.dialog_five_star_0,
                                                    R.id.dialog_five_star_1,
                                                    R.id.dialog_five_star_2,
                                                    R.id.dialog_five_star_3,
                                                    R.id.dialog_five_star_4
                                            };
                                            // Fills the first count stars; for example, 3 fills
                                            // stars 0 to 2.
                                            for (int i = 0; i < count; i++) {
                                                ((ImageView) view.findViewById(starIDs[i])).setImageResource(R.drawable.icon_star_f);
                                            }
                                        }
                                    })
                                    .setButton(R.id.btn_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                dialog.dismiss();
                                                // OK resets the counter and stores the time, which
                                                // starts the wait of a week and three saves again.
                                                PrefUtil.put("SavePhotoTimes", 0);
                                                PrefUtil.put("showfivestaralerttime", System.currentTimeMillis());
                                                EventTracker.logEvent("FiveStarClick", "CLICK_BUTTON", String.format("%d STAR", count));
                                            } catch (Exception ex) {
                                                Crashlytics.logException(ex);
                                            }
                                        }
                                    })
                                    .setButton(R.id.dialog_five_star_4, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The fifth star in the second dialog also opens the
                                            // store and marks the app as rated, so the prompt is
                                            // not shown again.
                                            dialogInterface.dismiss();
                                            AppRateUtil.openStore(InstaCameraApplication.getInstance().getApplicationContext(), InstaCameraApplication.getInstance().getApplicationContext().getPackageName());

                                            PrefUtil.put("hasRateInSaveShareView1", true);
                                            EventTracker.logEvent("FiveStarClick", "CLICK_BUTTON", "OK");
                                        }
                                    })
                                    .setCancelable(true)
                                    .create()
                                    .show();
                        } else {
                            AppRateUtil.openStore(InstaCameraApplication.getInstance().getApplicationContext(), InstaCameraApplication.getInstance().getApplicationContext().getPackageName());
                            PrefUtil.put("hasRateInSaveShareView1", true);
                            EventTracker.logEvent("FiveStarClick", "CLICK_BUTTON", "OK");
                        }
                    }
                };

                // Cancel also resets the save counter and stores the time, so a week and three more
                // saves are needed before the dialog shows again.
                try {
                    // show alert 1
                    new DialogBuilder.Builder(this)
                            .setLayout(R.layout.dialog_five_star)
                            .setButton(R.id.btn_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PrefUtil.put("SavePhotoTimes", 0);
                                    PrefUtil.put("showfivestaralerttime", System.currentTimeMillis());
                                    EventTracker.logEvent("FiveStarClick", "CLICK_BUTTON", "CANCEL");
                                }
                            })
                            .setButton(R.id.dialog_five_star_0, onclickListener)
                            .setButton(R.id.dialog_five_star_1, onclickListener)
                            .setButton(R.id.dialog_five_star_2, onclickListener)
                            .setButton(R.id.dialog_five_star_3, onclickListener)
                            .setButton(R.id.dialog_five_star_4, onclickListener)
                            .create()
                            .show();
                } catch (Exception ex) {
                    // A dialog that fails to build or show is reported to Crashlytics, and the
                    // save flow carries on.
                    Crashlytics.logException(ex);
                }
            }
        }
    }

    /**
     * Paired with logAdjustmentEnd under the same key, which runs in onBitmap when the adjustment
     * is committed.
     */
    private void logAdjustmentStart(String adjustment) {
        AnalyticsLogger.startTimer(adjustment);
        EventTracker.startTimedEvent(adjustment);
    }

    private void logAdjustmentEnd(String adjustment) {
        AnalyticsLogger.endTimer(adjustment);
        EventTracker.endTimedEvent(adjustment);
    }

    private void logFilterClick(String filterName) {
        try {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("Filter", filterName);
            FlurryAgent.logEvent("Filter_Click", param);

            Log.v(logTag, "Filter_Click" + filterName);
            Answers.getInstance().logCustom(new CustomEvent("Filter_Click")
                    .putCustomAttribute("Filter", filterName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the name at selectedFilterIndex when it is in range, index 0 included.
     */
    private void logFilterSelected() {
        try {
            if (selectedFilterIndex >= 0 && selectedFilterIndex < filterInfos.size()) {
                String filterName = filterInfos.get(selectedFilterIndex).name;
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("Filter", filterName);
                FlurryAgent.logEvent("Filter_Selected", param);

                Log.v(logTag, "Filter_Selected" + filterName);
                Answers.getInstance().logCustom(new CustomEvent("Filter_Selected")
                        .putCustomAttribute("Filter", filterName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logFilterSaved() {
        try {
            // Unlike logFilterSelected, this skips index 0, so saving with the first filter
            // selected sends no filter event.
            if (selectedFilterIndex > 0 && selectedFilterIndex < filterInfos.size()) {
                String filterName = filterInfos.get(selectedFilterIndex).name;
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("Filter", filterName);
                FlurryAgent.logEvent("Filter_Saved", param);

                Log.v(logTag, "Filter_Saved" + filterName);
                Answers.getInstance().logCustom(new CustomEvent("Filter_Saved")
                        .putCustomAttribute("Filter", filterName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the event to Flurry and Answers. Any exception is swallowed, so logging never
     * interrupts the caller.
     */
    private void logEvent(String event) {
        try {
            FlurryAgent.logEvent(event);
            Answers.getInstance().logCustom(new CustomEvent(event));
        } catch (Exception e) {
        }
    }
}
