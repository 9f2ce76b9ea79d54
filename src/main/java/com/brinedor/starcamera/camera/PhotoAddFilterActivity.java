/*
 * Shows a set of photos arranged in a grid template, previews colour filters on them and saves the
 * composed result as an image file. Photos come either from the PhotoSourceManager singleton or
 * from album URIs decoded by PhotoLoader. In both cases layoutImages sizes the container and
 * configures four TRoundImageViewLayout layers, and preProcessBitmaps makes mutable copies in
 * preBitmaps. Choosing a filter in the list calls applyFilter, which renders each copy into
 * filterBitmaps and pushes them into the compose layers; the filter seek bar then sets those
 * layers' alpha. The processing flag, set by showProgressBar and cleared by hideProgressBar, keeps
 * applyFilter from starting while a job runs.
 */
package com.brinedor.starcamera.camera;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.starcamera.application.InstaCameraApplication;
import com.brinedor.starcamera.camera.adapter.FilterAdapter;
import com.brinedor.starcamera.camera.model.FilterInfo;
import com.brinedor.starcamera.camera.model.FilterInfoManager;
import com.brinedor.starcamera.commonview.FilterListView;
import com.brinedor.starcamera.main.FullscreenActivity;
import com.brinedor.tiffany.palette.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import unnamed.AnalyticsLogger;
import unnamed.DensityUtil;
import unnamed.FaceRegion;
import unnamed.FilterCatalog;
import unnamed.FilterEffect;
import unnamed.FilterEffectProvider;
import unnamed.FilterItem;
import unnamed.FilterRenderer;
import unnamed.ImageActions;
import unnamed.LoadingDialog;
import unnamed.PhotoSourceManager;
import unnamed.PhotoLoader;
import unnamed.PrefUtil;
import unnamed.ScreenSizeUtil;
import unnamed.StorageUtil;
import unnamed.TemplateConfig;
import unnamed.TemplateInfo;
import unnamed.TemplateManager;
import unnamed.ToastUtil;

import wantu.sephiroth.android.library.imagezoom.TRoundImageViewLayout;

public class PhotoAddFilterActivity extends FullscreenActivity {

    /**
     * Source photos. On the camera path this is the list held by PhotoSourceManager; after an
     * album load it holds exactly one decoded bitmap.
     */
    private ArrayList<Bitmap> originalBitmaps = new ArrayList<Bitmap>();
    /**
     * Mutable ARGB_8888 copies of originalBitmaps, filled by preProcessBitmaps. Every filter
     * render starts from these, and a pass-through effect shows them directly.
     */
    private ArrayList<Bitmap> preBitmaps = new ArrayList<Bitmap>();
    /**
     * Output of the most recent render, one per entry of preBitmaps; cleared and refilled on the
     * UI thread by applyFilter.
     */
    private ArrayList<Bitmap> filterBitmaps = new ArrayList<Bitmap>();
    private ArrayList<Bitmap> spareBitmaps = new ArrayList<Bitmap>();
    private ArrayList<Bitmap> savedBitmaps = new ArrayList<Bitmap>();
    private boolean fromAlbum = false;
    /**
     * 10000 means no filter was requested by the caller; preProcessBitmaps selects a list item
     * only when the intent supplied a different id.
     */
    private int filterInfoId = 10000;
    private int groupInfoId = 100;
    /**
     * Chooses the starting softenLevel in onCreate: 0.6 when true, 0 otherwise.
     */
    private boolean softenEnabled = true;
    private boolean slimFaceEnabled = true;

    private int templateId;  // identify a grid template
    private PhotoLoader photoLoader;

    private FrameLayout imageArea, filterLayout;
    private Button backButton, saveButton, filterButton, randomButton;
    private FrameLayout filterCloseButton;
    private FilterListView filterListView;
    private TextView filterNameView, softLevelView, softTagView;
    private RelativeLayout softLevelLayout;
    private SeekBar filterSeekBar, softenSeekBar;
    private FrameLayout filterSeekLayout, softSeekLayout, imageContainer, randomTipLayout, flipTipLayout;
    /**
     * Receives all touches over the image. A held press hides the filtered layers so originalView
     * is seen, and lifting the finger shows them again.
     */
    private View touchView;
    private ImageView watermarkView;

    /**
     * Picked by templateId on the camera path, or by the first photo's aspect ratio on the album
     * path. layoutImages does nothing while it is null, and applyFilter compares its region count
     * with filterBitmaps.
     */
    private TemplateInfo templateInfo;

    /**
     * blurEnabled and cornerEnabled are only read by logFilterStats, which reports them.
     */
    private boolean blurEnabled = false;
    private boolean cornerEnabled = false;
    private boolean watermarkVisible;
    private boolean filterPanelShown = false;
    /**
     * Filter strength from 0 to 1, taken as seek bar progress / 100. It is used as the compose
     * layers' alpha and as the fade-in target, and it is reported as a percentage.
     */
    private float filterLevel = 1.0f;
    private float softenLevel = 0;
    private String filterName;
    private int filterId;
    /**
     * True while a progress dialog created by showProgressBar is open. applyFilter and the random
     * button do nothing while it is set.
     */
    private boolean processing = false;

    /**
     * All four layers get the same TemplateConfig. composeView and fadeComposeView receive the
     * filtered bitmaps, beautyView is captured by saveBeautyImage, and originalView keeps the
     * unfiltered photos.
     */
    private TRoundImageViewLayout originalView, beautyView, fadeComposeView, composeView;

    /**
     * Non-null while a dialog is open, or after hideProgressBar ran while the activity was
     * finishing.
     */
    private LoadingDialog progressDialog;
    private BroadcastReceiver receiver = null;


    /**
     * The preference defaults to true, so the tip appears until hideSlideTip has stored false.
     */
    private void showSlideTip(){
        if (flipTipLayout != null && PrefUtil.get("showSlideTip", true)) {
            flipTipLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideSlideTip(){
        if (flipTipLayout != null ) {
            flipTipLayout.setVisibility(View.INVISIBLE);
        }
        // The preference is written even when the layout is missing. Because onDestroy calls this
        // method, the tip is treated as seen once any session ends.
        PrefUtil.put("showSlideTip", false);
    }

    private void showRandomTip(){
        if (randomTipLayout != null && PrefUtil.get("showRandomTip", true)) {
            randomTipLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideRandomTip(){
        if (randomTipLayout != null ) {
            randomTipLayout.setVisibility(View.INVISIBLE);
        }
        // Same rule as the slide tip: once false is stored, showRandomTip no longer shows the
        // layout.
        PrefUtil.put("showRandomTip", false);
    }


    /**
     * Called from onStart, so registration happens each time the activity becomes visible.
     */
    protected void registerBroadcast() {
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction(ImageActions.ACTION_FILTER_UPDATE);
        registerReceiver(receiver, itFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerBroadcast();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        // Unregistered only when a receiver object exists.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        // Hiding the tips here records them as seen in preferences, even if the user never touched
        // them.
        hideSlideTip();
        hideRandomTip();

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        super.onDestroy();

    }

    /**
     * Creates a dialog only when none is referenced. processing is therefore set only together
     * with a new dialog, and cancelling the dialog clears it again through hideProgressBar.
     */
    private void showProgressBar() {
        if (progressDialog == null) {
            Log.v("PhotoAddFilterActivity", "PhotoAddFilterActivity ShowProcessBar");
            processing = true;
            progressDialog = LoadingDialog.show(this, "", true, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    hideProgressBar();
                }
            }, false);
        }
    }

    /**
     * processing is always cleared here. If the activity is finishing, the dialog is left as it is
     * and the field keeps pointing at it, so a later showProgressBar shows nothing; onDestroy
     * dismisses it.
     */
    private void hideProgressBar() {
        Log.v("PhotoAddFilterActivity", "PhotoAddFilterActivity HideProcessBar");
        processing = false;
        if (progressDialog != null && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    /**
     * Draws the view at its current pixel size into a new ARGB_8888 bitmap. Returns null when the
     * view has no size yet, for example before its first layout.
     */
    private Bitmap captureView(View view) {

        Bitmap bitmap = null;

        if (view.getWidth() > 0 && view.getHeight() > 0) {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Copies every source photo on a worker thread while the progress dialog is open. processing
     * stays true until the UI thread hides the dialog, so filters chosen in the meantime are
     * ignored.
     */
    private void preProcessBitmaps() {
        showProgressBar();

        // do pre-process
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (originalBitmaps != null) {
                        for (Bitmap bmp : originalBitmaps) {
                            // copy with isMutable true gives a separate ARGB_8888 bitmap, so later
                            // work on preBitmaps leaves originalBitmaps as they were.
                            Bitmap newBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
                            Log.d("PhotoAddFilterActivity", "bmp width:" + newBitmap.getWidth()
                                    + " height:" + newBitmap.getHeight());
                            Date date = new Date();
                            Log.d("PhotoAddFilterActivity", "operation PreProcess time:" + String
                                    .valueOf(date.getTime()));
                            Date date2 = new Date();
                            Log.d("PhotoAddFilterActivity", "operation PreProcess spare time:" + String
                                    .valueOf(date2.getTime() - date.getTime()));
                            preBitmaps.add(newBitmap);
                        }

                        // The hand-back to the UI thread happens only after every photo has been
                        // copied.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is hidden before the requested item is selected, so
                                // processing is already false if that selection leads to
                                // applyFilter.
                                hideProgressBar();

                                if (PhotoAddFilterActivity.this.filterInfoId != 10000) {
                                    filterListView.setItemSelectedById(PhotoAddFilterActivity.this.filterInfoId);
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    // On failure the dialog is still hidden so processing does not stay true;
                    // preBitmaps may then hold only some of the photos.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressBar();
                        }
                    });

                }
            };
        }).start();
    }

    /**
     * Ignored when effect is null or a job is in progress. A pass-through effect shows the
     * unfiltered copies. Any other effect renders every pre-processed bitmap at full
     * strength; the seek bar level is applied afterwards as view alpha, not inside the render.
     */
    private void applyFilter(final FilterEffect effect, final String filterName, final boolean showName) {
        try {
            if (effect != null && !this.processing) {
                this.filterName = filterName;
                Log.d("PhotoAddFilterActivity", "start  do filter operation:" + filterName);
                // Pass-through path: no dialog and no processing flag. composeView fades in with
                // the unfiltered copies at once, and fadeComposeView gets the same list 700 ms
                // later.
                if (effect.passThrough) {
                    composeView.updateBitmaps(preBitmaps);
                    animateView(composeView, R.anim.fade_in, false);
                    // A Handler created without a looper uses the calling thread's looper; here
                    // that is the UI thread, because applyFilter is called from the list callback.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            fadeComposeView.updateBitmaps(preBitmaps);
                        }
                    }, 700);

                } else {
                    // Sets processing, so further filter taps are dropped until the finally block
                    // below hides the dialog.
                    showProgressBar();

                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // The worker thread posts the render to the UI thread and then
                                // posts hideProgressBar from finally. The UI queue runs them in
                                // that order, so the dialog closes only after rendering.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("PhotoAddFilterActivity", "finished do filter operation:" + filterName);
                                        // Cleared first so the list ends up with exactly one entry
                                        // per pre-processed photo.
                                        filterBitmaps.clear();
                                        for (Bitmap preBmp : preBitmaps) {
                                            // Each render gets its own mutable copy, so preBitmaps
                                            // stay unchanged as the source for the next filter.
                                            Bitmap newBitmap = preBmp.copy(Bitmap.Config.ARGB_8888, true);
                                            Bitmap filteredBitmap = FilterRenderer.render(PhotoAddFilterActivity.this, newBitmap,
                                                    effect, 1.0f);
                                            filterBitmaps.add(filteredBitmap);
                                        }
                                        // One filtered bitmap per photo. The layers are updated
                                        // only when there is one for each region of the template.
                                        if (filterBitmaps.size() == templateInfo.regions.size()
                                                && composeView != null) {
                                            composeView.updateBitmaps(filterBitmaps);
                                            // Fades in from 0 to the current filterLevel; when
                                            // filterLevel is 0, fadeInView skips the animation.
                                            fadeInView(composeView, filterLevel);
                                            // add fade filter view2
                                            new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    // The filter list callback always passes true, so
                                                    // the name is shown after every rendered filter
                                                    // chosen there.
                                                    if (showName) {
                                                        filterNameView.setText(filterName);
                                                        showFilterName();
                                                    }
                                                    fadeComposeView.updateBitmaps(filterBitmaps);
                                                    showSlideTip();
                                                    showRandomTip();
                                                }
                                            }, 300);
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgressBar();
                                    }
                                });
                            }
                        };
                    }).start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null view or an alpha of 0 or less. Because fillAfter is false, the view
     * returns to its own alpha when the 300 ms animation ends.
     */
    private void fadeInView(final View view, float alpha) {

        if (view == null || alpha <= 0.0f)
            return;

        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, alpha);
        fadeIn.setDuration(300);
        fadeIn.setFillAfter(false);
        fadeIn.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e("PhotoAddFilterActivity", "PhotoAddFilterActivity startViewFadeAnimation " + view.toString());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        view.startAnimation(fadeIn);
    }


    /**
     * Chains two animations: R.anim.fade plays first, its end starts R.anim.fade_out_longtime, and
     * the end of that one hides the label again.
     */
    private void showFilterName() {
        filterNameView.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(InstaCameraApplication.appContext, R.anim.fade);

        anim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation anim = AnimationUtils.loadAnimation(InstaCameraApplication.appContext, R.anim.fade_out_longtime);
                anim.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The label is made invisible only after the fade-out ends, so it stays
                        // laid out while fading.
                        filterNameView.setVisibility(View.INVISIBLE);
                    }
                });
                filterNameView.startAnimation(anim);
            }
        });
        filterNameView.startAnimation(anim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_add_filter);

        Intent intent = getIntent();
        // Template 0 is used when there is no intent or it has no TEMPLATE_ID extra.
        templateId = 0;
        if (intent != null) {
            templateId = intent.getIntExtra("TEMPLATE_ID", 0);
            fromAlbum = intent.getBooleanExtra("PHOTO_FROM_ALBUM", false);
            // Defaults match the field initialisers, so a missing extra keeps the "no preselected
            // filter" value 10000.
            filterInfoId = intent.getIntExtra("FILTERINFO_ID", 10000);
            groupInfoId = intent.getIntExtra("GROUPINFO_ID", 100);
            softenEnabled = intent.getBooleanExtra("SOFTEN_ENABLE", true);
            slimFaceEnabled = intent.getBooleanExtra("SLIMFACE_ENABLE", true);
        }

        if (softenEnabled) {
            // 0.6 is 60 on the 0 to 100 scale the soften seek bar uses.
            softenLevel = 0.6f;
        } else {
            softenLevel = 0;
        }

        filterNameView = (TextView) this.findViewById(R.id.tv_filtername);

        filterNameView.setShadowLayer(5, 3, 2, getResources().getColor(R.color.shadow_gray));
        filterNameView.setVisibility(View.INVISIBLE);

        softLevelLayout = (RelativeLayout)findViewById(R.id.ly_soft_level);
        softLevelView = (TextView)findViewById(R.id.tv_soft_level);
        softTagView = (TextView)findViewById(R.id.tv_soft_tag);

        softLevelLayout.setVisibility(View.INVISIBLE);

        watermarkVisible = true;

        filterLayout = (FrameLayout) this.findViewById(R.id.ly_filter);
        imageContainer = (FrameLayout) this.findViewById(R.id.filterimagecontainer);
        // The filter panel starts hidden; showFilterPanel makes it visible and animates it in.
        filterLayout.setVisibility(View.INVISIBLE);


        filterListView = (FilterListView) findViewById(R.id.listview_filter);

        imageArea = (FrameLayout) findViewById(R.id.ly_imgae_area);
        backButton = (Button) findViewById(R.id.btn_back);
        saveButton = (Button) findViewById(R.id.btn_save);
        filterButton = (Button) findViewById(R.id.btn_filter);
        randomButton = (Button) findViewById(R.id.btn_random);
        filterCloseButton = (FrameLayout) findViewById(R.id.btn_filterclose);

        filterSeekBar = (SeekBar) findViewById(R.id.filter_seekbar);
        softenSeekBar = (SeekBar)findViewById(R.id.sk_soften);
        filterSeekLayout = (FrameLayout) findViewById(R.id.ly_seek_filter);
        softSeekLayout = (FrameLayout)findViewById(R.id.ly_seek_soft);

        filterPanelShown = false;
        touchView = findViewById(R.id.view_touch);

        randomTipLayout = (FrameLayout) findViewById(R.id.layout_tip_random);
        flipTipLayout = (FrameLayout) findViewById(R.id.layout_tip_fliping);

        originalView = (TRoundImageViewLayout) findViewById(R.id.iv_originalView);
        beautyView = (TRoundImageViewLayout) findViewById(R.id.iv_beautyview);
        composeView = (TRoundImageViewLayout) findViewById(R.id.iv_compose);
        fadeComposeView = (TRoundImageViewLayout) findViewById(R.id.iv_fadecompose);

        watermarkView = (ImageView) findViewById(R.id.iv_wm);

        if (!watermarkVisible) {
            watermarkView.setVisibility(View.INVISIBLE);
        }

        // load all bitmaps
        if (fromAlbum) {
            // resize images
            List<String> listUris = intent.getStringArrayListExtra("URIS_FROM_ALBUM");
            if(listUris != null) {
                ArrayList<Uri> sources = new ArrayList<>();
                for (int i = 0; i < listUris.size(); i++) {
                    sources.add(Uri.parse(listUris.get(i)));
                }

                processAlbumUris(sources);
            }

        } else {
            // The template is looked up before layoutImages, because layoutImages returns early
            // while templateInfo is null.
            originalBitmaps = PhotoSourceManager.getInstance().getPhotos();
            // retrieve template info
            templateInfo = TemplateManager.getInstance().getTemplate(templateId);
            // layout images
            layoutImages(originalBitmaps);

            // Posting defers pre-processing to a later pass of the UI message queue, after
            // onCreate has returned and the listeners below are set.
            originalView.post(new Runnable() {
                @Override
                public void run() {
                    preProcessBitmaps();
                }
            });
        }

        setupListeners();

        // The list is filled after loading has begun, so setItemSelectedById in preProcessBitmaps
        // runs against a list that already has an adapter.
        setupFilterList();
    }

    private void setupFilterList() {
        FilterAdapter adapter = new FilterAdapter(this, FilterCatalog.getFilterList());
        filterListView.setAdapter(adapter);
        filterListView.setCommonListener(filterListener);
    }

    /**
     * Receives list taps. A new item resolves its FilterInfo by id and builds an effect from it;
     * tapping the current item again only toggles the seek bars.
     */
    private FilterListView.OnFilterItemClickListener filterListener = new FilterListView.OnFilterItemClickListener() {
        @Override
        public void onItemClicked(int index, FilterItem item, boolean reselecting) {

            Log.v("PhotoAddFilterActivity", "filterClicked:" + item.name);
            // Tapping the selected filter again toggles the seek bars. The soften bar is offered
            // only when a single photo is shown.
            if (reselecting) {
                filterPanelShown = !filterPanelShown;
                filterSeekLayout.setVisibility(filterPanelShown ? View.VISIBLE : View.INVISIBLE);
                // The soften bar's visibility is changed only when exactly one photo is loaded;
                // otherwise it keeps its state.
                if (originalBitmaps != null && originalBitmaps.size() == 1) {
                    softSeekLayout.setVisibility(filterPanelShown ? View.VISIBLE : View.INVISIBLE);
                }

            } else {
                try {
                    filterId = item.id;
                    FilterInfo info = FilterInfoManager.getInstance().getFilterInfoById(filterId);

                    // An id with no FilterInfo is ignored, leaving the current filter on screen.
                    if (info != null) {

                        FilterEffect filterEffect = FilterEffectProvider.get(PhotoAddFilterActivity.this)
                                .create(info);
                        String name = item.name;

                        // The label follows the device locale: simplified Chinese uses name_cn,
                        // traditional Chinese uses name_tw, and other locales keep the list item's
                        // name.
                        if (DensityUtil.isChinese()) {
                            name = info.name_cn;
                        } else if (DensityUtil.isTraditional()) {
                            name = info.name_tw;
                        }

                        applyFilter(filterEffect, name, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Wires all buttons, the touch overlay and both seek bars. It also creates gestureDetector,
     * which the touch listener uses for every event.
     */
    private void setupListeners() {
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Filter_btnBackClicked");

                finish();
            }
        });

        filterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Filter_btnFilterShowClicked");

                showFilterPanel();
                hideRandomTip();
            }
        });

        randomButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a running job are ignored entirely; otherwise the tap is logged and
                // both tips are dismissed.
                if (!processing) {
                    FlurryAgent.logEvent("Filter_FilterRandomClicked");
                    hideRandomTip();
                    hideSlideTip();
                }
            }
        });

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statistics are logged before the save starts, so they describe the filter and
                // level that are about to be saved.
                logFilterStats();
                hideRandomTip();
                PhotoAddFilterActivity.this.saveComposeImage();
            }
        });

        filterCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Filter_btnHideFilterClicked");
                hideFilterPanel();
            }
        });

        // Returns true for every event so the view keeps receiving the whole gesture, and passes
        // each event to gestureDetector.
        touchView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Restores the layers hidden in onShowPress when the finger lifts, whether or
                    // not the press lasted long enough to hide them.
                    case MotionEvent.ACTION_UP: {

                        beautyView.setVisibility(View.VISIBLE);
                        composeView.setVisibility(View.VISIBLE);
                        fadeComposeView.setVisibility(View.VISIBLE);
                    }
                    break;
                    default:
                        break;
                }
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        filterSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.v("PhotoAddFilterActivity", "onStopTrackingTouch:" + seekBar.getProgress());

                // The level label is visible only while the thumb is being dragged.
                if (softLevelLayout != null) {
                    softLevelLayout.setVisibility(View.INVISIBLE);
                }
                softTagView.setText("");
                softLevelView.setText("");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.v("PhotoAddFilterActivity", "onStartTrackingTouch");
                if (softLevelLayout != null) {
                    softLevelLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.v("PhotoAddFilterActivity", "onProgressChanged：" + progress);

                try {

                    softTagView.setText(getString(R.string.effect));
                    softLevelView.setText(String.format("+ %d", progress));


                    // Example: progress 45 gives 0.45, and both filtered layers are drawn at 45%
                    // opacity over the layers beneath; the label reads "+ 45".
                    filterLevel = progress / 100.0f;
                    composeView.setAlpha(filterLevel);
                    fadeComposeView.setAlpha(filterLevel);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        softenSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    int progress = seekBar.getProgress();
                    // softenLevel is set both while dragging and again when the drag ends, from
                    // the final progress.
                    softenLevel = progress / 100.0f;

                    if (softLevelLayout != null) {
                        softLevelLayout.setVisibility(View.INVISIBLE);
                    }
                    softTagView.setText("");
                    softLevelView.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                if (softLevelLayout != null) {
                    softLevelLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    softTagView.setText(getString(R.string.soft));
                    softLevelView.setText(String.format("+ %d", progress));
                    softenLevel = progress / 100.0f;


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Created at the end of setup, before any touch can reach touchView.
        gestureDetector = new GestureDetector(this, gestureListener);
    }


    private GestureDetector gestureDetector;
    /**
     * Interprets gestures on touchView: a held press shows the unfiltered photos, a horizontal
     * fling moves the filter list selection, and any touch down dismisses both tips.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {


        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.v("PhotoAddFilterActivity", "onSingleTapUp");

            return false;

        }
        // Hides the three upper layers while the finger rests, leaving originalView with the
        // unfiltered photos.
        @Override
        public void onShowPress(MotionEvent e) {
            Log.v("PhotoAddFilterActivity", "onShowPress");
            beautyView.setVisibility(View.INVISIBLE);
            fadeComposeView.setVisibility(View.INVISIBLE);
            composeView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onLongPress(MotionEvent e) {


        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {


            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            float x1 = e1.getX();
            float x2 = e2.getX();
            float y1 = e1.getY();
            float y2 = e2.getY();

            // The horizontal travel must exceed the vertical travel by more than 50 px. Example: x
            // from 300 to 150 and y moving 20 gives 150 - 20 = 130, and x1 - x2 = 150 > 50, so the
            // next item is selected.
            if (Math.abs(x2 - x1) - Math.abs(y2 - y1) > 50 && Math.abs(velocityX) > 0) {
                // A leftward swipe (x1 greater than x2) calls nextOneSelected(true); a rightward
                // swipe calls it with false.
                if (x1 - x2 > 50) {
                    filterListView.nextOneSelected(true);
                    Log.v("PhotoAddFilterActivity", "ScreenSliderRight");
                } else if (x2 - x1 > 50) {
                    filterListView.nextOneSelected(false);
                    Log.v("PhotoAddFilterActivity", "ScreenSliderLeft");
                }
            }
            return false;
        }

        // Returns false, but touchView's listener still returns true, so the gesture continues to
        // be delivered.
        @Override
        public boolean onDown(MotionEvent e) {

            hideRandomTip();
            hideSlideTip();

            return false;
        }

    };

    /**
     * Unlike the reselect toggle in the filter listener, this shows the soften bar whatever the
     * number of photos.
     */
    private void showFilterPanel() {
        filterSeekLayout.setVisibility(View.VISIBLE);
        softSeekLayout.setVisibility(View.VISIBLE);
        filterPanelShown = true;

        if (filterListView != null) {
            filterListView.scrolltoCurrentItem();
        }

        // hideAfter is false, so the panel stays visible after the animation.
        animateView(filterLayout, R.anim.slider_out_bottom_2, false);

    }

    private void hideFilterPanel() {
        filterSeekLayout.setVisibility(View.INVISIBLE);
        softSeekLayout.setVisibility(View.INVISIBLE);
        filterPanelShown = false;
        // hideAfter is true, so filterLayout becomes invisible once the slide-out animation ends.
        animateView(filterLayout, R.anim.slide_in_bottom_2, true);
    }


    /**
     * Fits the template's aspect ratio into the screen width and the screen height minus 120 dp,
     * sizes imageContainer to that box, and maps each template region onto it. The resulting
     * config is applied to all four layers.
     */
    private void layoutImages(ArrayList<Bitmap> bitmaps) {
        try {
            if (fromAlbum) {
                Bitmap bitmap = bitmaps.get(0);
                // Album path: the template is chosen from the first photo's shape, for example
                // 3000x4000 gives a ratio of 0.75.
                float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                templateInfo = TemplateManager.getInstance().getTemplateByRatio(ratio);
                Log.e("PhotoAddFilterActivity", "template ratio:" + String.valueOf(ratio));
            }

            if (templateInfo == null || composeView == null) {
                return;
            }

            if (bitmaps != null && bitmaps.size() > 0) {
                float ratio = templateInfo.aspectRatio;
                float maxWidth = getResources().getDisplayMetrics().widthPixels;
                float maxHeight = getResources().getDisplayMetrics().heightPixels - DensityUtil.dpToPx
                        (PhotoAddFilterActivity.this, 120);
                int composeHeight = (int) (maxHeight);
                int composeWidth = (int) (maxHeight * ratio);
                // Example: a 1080x1920 screen where 120 dp comes to 360 px gives a 1080x1560 box.
                // A ratio of 0.75 is wider than 1080/1560 ≈ 0.69, so the size becomes 1080x1440; a
                // ratio of 0.5 keeps the height and gives 780x1560.
                if (ratio > maxWidth / maxHeight) {
                    composeWidth = (int) (maxWidth);
                    composeHeight = (int) (maxWidth / ratio);
                }
                FrameLayout.LayoutParams containerParam = new FrameLayout.LayoutParams
                        (FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
                containerParam.gravity = Gravity.CENTER;
                // The FILL_PARENT values passed to the constructor are replaced here by the
                // computed pixel size.
                containerParam.width = composeWidth;
                containerParam.height = composeHeight;

                imageContainer.setLayoutParams(containerParam);

                composeView.setBackgroundColor(Color.WHITE);
                originalView.setBackgroundColor(Color.WHITE);
                beautyView.setBackgroundColor(Color.WHITE);
                fadeComposeView.setBackgroundColor(Color.WHITE);

                // setup watermark
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                        .WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

                float wmScale = 0.8f;
                float scaleFactor = composeWidth * wmScale / 1920.0f;
                float wmWidthRatio = 3;
                float wmHeightRatio = 3;
                Bitmap watermarkBitmap = null;
                // size the watermark only when a watermark bitmap is available
                if (watermarkBitmap != null) {
                    float density = getResources().getDisplayMetrics().density;
                    float wmWidth = watermarkBitmap.getWidth() / density;
                    float wmHeight = watermarkBitmap.getHeight() / density;
                    layoutParams.width = (int) (wmWidth * wmWidthRatio * scaleFactor);
                    layoutParams.height = (int) (wmHeight * wmHeightRatio * scaleFactor);
                }
                // The watermark sits 5 dp from the bottom-right corner of the container.
                layoutParams.bottomMargin = DensityUtil.dpToPx(PhotoAddFilterActivity.this, 5);
                layoutParams.rightMargin = DensityUtil.dpToPx(PhotoAddFilterActivity.this, 5);
                watermarkView.setLayoutParams(layoutParams);

                List<List<Point>> pointArray = new ArrayList<List<Point>>();
                List<List<PointF>> borderArray = new ArrayList<List<PointF>>();
                for (int j = 0; j < templateInfo.regions.size(); j++) {
                    FaceRegion faceRegion = templateInfo.regions.get(j);
                    List<PointF> rect = faceRegion.points;

                    List<Point> points = new ArrayList<Point>();

                    for (int i = 0; i < rect.size(); i++) {
                        float x = rect.get(i).x;
                        float y = rect.get(i).y;

                        // Region points are fractions of the compose size. Example: (0.5, 0.25) in
                        // a 1080x1440 box becomes (540, 360); fractional pixels are truncated by
                        // the int casts.
                        float realX = x * composeWidth;
                        float realY = y * composeHeight;

                        points.add(new Point((int) realX, (int) realY));
                    }

                    pointArray.add(points);
                    // Region borders are passed on as given, without scaling to the box.
                    borderArray.add(faceRegion.borders);
                }


                int border = 0;
                // A single-region template gets no spacing; multi-region templates get 2 dp
                // between regions.
                if (templateInfo.regions.size() != 1)
                    border = DensityUtil.dpToPx(PhotoAddFilterActivity.this, 2);

                // One shared config keeps the regions of all four layers aligned, so layers drawn
                // on top of each other cover the same areas.
                TemplateConfig templateConfig = new TemplateConfig(pointArray, borderArray, bitmaps, 0,
                        false, true, 0.0f);
                templateConfig.setSpacing(border);
                composeView.configByInfo(templateConfig);
                originalView.configByInfo(templateConfig);
                beautyView.configByInfo(templateConfig);
                fadeComposeView.configByInfo(templateConfig);

                // Only the camera path saves the extra beauty-view image, and only while the
                // share-tip preference is still true (its default).
                if (!fromAlbum && PrefUtil.get(PrefUtil.KEY_SHARE_TIP, true)) {

                    saveBeautyImage();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Saves a capture of beautyView in the background. Failures are only reported to Crashlytics,
     * with no message to the user.
     */
    private void saveBeautyImage() {
        new Thread(new Runnable() {
            public void run() {

                try {
                    // The capture happens at least one second after this thread starts.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    // Views are drawn on the UI thread only; this thread waits for the bitmap.
                    FutureTask<Bitmap> capture = new FutureTask<Bitmap>(new Callable<Bitmap>() {
                        public Bitmap call() {
                            return captureBeautyView();
                        }
                    });
                    runOnUiThread(capture);
                    // get blocks this worker thread until the UI thread has run captureBeautyView
                    // and the bitmap is available.
                    Bitmap bitmap = capture.get();
                    File tempFile = StorageUtil.saveBitmap(bitmap);
                    if (tempFile != null) {
                        StorageUtil.scanFile(tempFile.getAbsolutePath(), PhotoAddFilterActivity.this);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            };
        }).start();

    }

    /**
     * The capture is taken on the calling UI thread before the worker starts; only file writing
     * and the media scan run in the background.
     */
    private void saveComposeImage() {
        showProgressBar();
        final Bitmap bitmap = captureView(imageContainer);

        new Thread(new Runnable() {
            public void run() {

                try {

                    File tempFile = StorageUtil.saveBitmap(bitmap);
                    // When saving returns no file, the user sees a failure toast. A successful
                    // save shows no message here; it only closes the dialog.
                    if (tempFile == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(PhotoAddFilterActivity.this,R.string.photo_share_save_fail);
                                hideProgressBar();
                            }
                        });

                        return;
                    }

                    StorageUtil.scanFile(tempFile.getAbsolutePath(), PhotoAddFilterActivity.this);

                } catch (Exception e) {
                    e.printStackTrace();

                    Crashlytics.logException(e);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressBar();
                        }
                    });
                } finally {

                    // finally runs on every path, including the early return, so the dialog is
                    // always closed. hideProgressBar tolerates repeated calls because it clears
                    // the field after dismissing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressBar();
                        }
                    });
                }
            };
        }).start();
    }


    /**
     * Renders beautyView 1.5 times larger than on screen, for example a 1080x1440 view gives a
     * 1620x2160 bitmap. The draw filter adds anti-aliasing and bitmap filtering to smooth the
     * scaled drawing. Returns null before the view has a size.
     */
    private Bitmap captureBeautyView() {
        Bitmap bitmap = null;

        if (beautyView != null && beautyView.getWidth() > 0 && beautyView.getHeight() > 0) {
            float scale = 1.5f;
            int height = (int) (beautyView.getHeight() * scale);
            int width = (int) (beautyView.getWidth() * scale);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.scale(scale, scale);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            beautyView.draw(canvas);
        }

        return bitmap;
    }

    private void animateView(final View view, int animId, final boolean hideAfter) {
        animateViews(view, null, animId, hideAfter);
    }

    /**
     * Both views are made visible first so the animation can be seen. When it ends, the first view
     * is hidden only if hideAfter is true, while the second view, when given, is always hidden.
     * animateView, the only caller here, passes null as the second view.
     */
    private void animateViews(final View view, final View second, int animId, final boolean hideAfter) {
        view.setVisibility(View.VISIBLE);
        if (second != null) {
            second.setVisibility(View.VISIBLE);
        }

        Animation animation = AnimationUtils.loadAnimation(InstaCameraApplication.appContext, animId);

        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (hideAfter) {
                    view.setVisibility(View.INVISIBLE);
                }
                if (second != null) {
                    second.setVisibility(View.INVISIBLE);
                }
            }
        });
        view.startAnimation(animation);
    }

    private void processAlbumUris(ArrayList<Uri> sources) {

        try {
            // initialize photo loader
            photoLoader = new PhotoLoader();
            // The callback must be set before load starts, because onLoaded is where layout and
            // pre-processing continue on the album path.
            photoLoader.setCallback(processCallback);

            photoLoader.setUris(sources);
            // Decoded images are capped by ScreenSizeUtil.getMaxImageSize(1). The sources list is
            // passed again to load, wrapped in an array.
            int limit = ScreenSizeUtil.getMaxImageSize(1);
            photoLoader.setConfig(limit);
            photoLoader.load(new ArrayList[] { sources });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Finishes the album path. Only the first decoded bitmap is used; if it is null, the activity
     * shows an error and closes.
     */
    PhotoLoader.Callback processCallback = new PhotoLoader.Callback() {

        @Override
        public void onProgress(int percent) {

        }

        @Override
        public void onLoaded(ArrayList<Bitmap> result, int maxSize) {
            Log.i("PhotoAddFilterActivity", "DidProcessed");

            Bitmap bitmap = result.get(0);

            if (bitmap == null) {
                Toast.makeText(getApplicationContext(), R.string.error_crop_image, Toast.LENGTH_SHORT).show();
                PhotoAddFilterActivity.this.finish();
            } else {

                if (originalBitmaps != null) {
                    // Replaces any earlier photos, so the album path always works with exactly one
                    // photo.
                    originalBitmaps.clear();
                    originalBitmaps.add(bitmap);
                }

                // layoutImages picks the template from this photo's ratio, and pre-processing is
                // posted afterwards as on the camera path.
                PhotoAddFilterActivity.this.layoutImages(originalBitmaps);

                originalView.post(new Runnable() {
                    @Override
                    public void run() {
                        preProcessBitmaps();
                    }
                });

            }

        }
    };

    /**
     * Reports the current filter for the save. filterName is null if no filter has been applied
     * yet. The level is sent as a whole percentage, for example 0.45 becomes "45", and the int
     * cast truncates 0.999 to "99".
     */
    private void logFilterStats() {

        Map<String, String> params = new HashMap<>();
        params.put("filtername", filterName);
        params.put("filterLevel", String.valueOf((int)(filterLevel * 100.0f)));
        params.put("blurenable", String.valueOf(blurEnabled));
        params.put("cornerenable", String.valueOf(cornerEnabled));

        AnalyticsLogger.logEvent(params);

    }

    /**
     * Returns true only when the back stack had entries and the pop was requested; any throwable
     * leaves the result false, and the caller then closes the activity.
     */
    public boolean popFragmentBackStack() {
        boolean removed = false;
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                fragmentManager.popBackStack();
                transaction.commitAllowingStateLoss();
                removed = true;
            }
        } catch (Throwable ex) {

        }

        return removed;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Only the first back event of a press is handled; repeated back events from holding the
        // key are consumed without action, and all other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            if (!popFragmentBackStack()) {
                exitActivity();
            }
        }else {
            handled =  super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    /**
     * Closes the activity with a slide animation and asks the runtime to run garbage collection.
     */
    public void exitActivity() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
