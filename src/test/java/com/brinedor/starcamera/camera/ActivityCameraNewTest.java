/*
 * Robolectric tests of ActivityCameraNew covering capture, camera switching, flash, the square
 * frame, filters, gestures, the gallery picker, back handling and tilt handling. JpegCamera
 * replaces the stock camera shadow: it hands back a synthetic JPEG that is red in its top-left
 * quarter, and it leaves the sensor orientation alone. launch registers two cameras and two
 * sensors around the activity's lifecycle steps. Each shot is checked through the editor intent
 * the activity starts and by decoding the saved origin.jpg; where the red ends up shows how the
 * shot was turned or mirrored. Capture finishes on background work, so editor polls the looper
 * with short sleeps.
 */
package com.brinedor.starcamera.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.brinedor.fotoproedit.activity.ProEditAdjustActivity;
import com.brinedor.starcamera.commonview.FilterListView;
import com.brinedor.starcamera.main.photoselector.SinglePhotoSelectorActivity;
import com.brinedor.tiffany.palette.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.Duration;

import unnamed.*;

/**
 * Every test in the class gets JpegCamera in place of ShadowCamera for android.hardware.Camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActivityCameraNewTest.JpegCamera.class)
public class ActivityCameraNewTest {

    /**
     * The host's camera, delivering the JPEG in {@link #jpeg} instead of an empty one, and keeping
     * the sensor orientation when the display orientation is set (ShadowCamera overwrites it).
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static because Robolectric creates the shadow instances. launch sets it before each
         * test, and shotIsCappedAndEven replaces it with a larger image.
         */
        static byte[] jpeg;
        static int display;

        @Implementation
        protected void setDisplayOrientation(int degrees) {
            display = degrees;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback cb) {
            // Only the final JPEG callback fires, synchronously on the caller's thread. The
            // shutter and raw callbacks are skipped, and the camera argument is null.
            cb.onPictureTaken(jpeg, null);
        }
    }

    ActivityController<ActivityCameraNew> ctl;
    ActivityCameraNew act;
    SensorManager sm;

    @Before
    public void launch() {
        // Cameras and the JPEG are set up before create, so whatever create opens finds them.
        cam(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        cam(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        JpegCamera.jpeg = jpeg(640, 480);
        Context app = RuntimeEnvironment.getApplication();
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ctl = Robolectric.buildActivity(ActivityCameraNew.class, start).create();
        act = ctl.get();
        sm = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors go onto the activity's own SensorManager after create and before start and
        // resume. One second of looper time then lets posted startup work finish.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        ctl.start().postCreate(null).resume().visible();
        idle(1000);
    }

    static void cam(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** A w x h JPEG, red in its top-left quarter and blue elsewhere. */
    static byte[] jpeg(int w, int h) {
        // For 640x480 the red rectangle covers x < 320 and y < 240. Quality 100 JPEG is still
        // lossy, which is why assertRed uses thresholds.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        new Canvas(b).drawRect(0, 0, w / 2, h / 2, paint(Color.RED));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    static Paint paint(int c) {
        Paint p = new Paint();
        p.setColor(c);
        return p;
    }

    static void idle(long ms) {
        // Advances the simulated clock and runs the tasks that fall due. idle(0) runs only what is
        // due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    View v(int id) {
        return act.findViewById(id);
    }

    /** A finger put down and lifted on the window at the centre of the shown word. */
    public static void tapWord(Activity activity, String word) {
        View window = activity.getWindow().getDecorView();
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        // findViewsWithText matches text that contains the word, ignoring case. The exact equality
        // check keeps a longer label from matching. The tap goes to the decor view at the word's
        // centre, so it has to pass normal touch dispatch to reach the view.
        window.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        for (View w : found) {
            if (w.isShown() && word.equals(((TextView) w).getText().toString())) {
                int[] at = new int[2];
                w.getLocationInWindow(at);
                float x = at[0] + w.getWidth() / 2f, y = at[1] + w.getHeight() / 2f;
                window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
                idle(0);
                return;
            }
        }
        fail("no word " + word);
    }

    static int res(Drawable d) {
        // The resource id Robolectric recorded when the drawable was loaded, so icons can be
        // compared by id.
        return shadowOf(d).getCreatedFromResId();
    }

    /** Taps capture and waits for the editor the shot opens. */
    Intent shoot() throws Exception {
        v(R.id.btn_capture).performClick();
        return editor();
    }

    Intent editor() throws Exception {
        // Tries up to 250 rounds of idle and a 20 ms sleep (about 5 s) for the background capture
        // to finish. It also asserts that the started intent targets ProEditAdjustActivity.
        for (int i = 0; i < 250; i++) {
            idle(0);
            Intent it = shadowOf(act).getNextStartedActivity();
            if (it != null) {
                assertEquals(ProEditAdjustActivity.class.getName(), it.getComponent().getClassName());
                return it;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("editor not started");
    }

    /** The back from the editor: the camera pauses and resumes. */
    void back() {
        // Pausing and resuming the controller stands in for the editor closing and the camera
        // coming back to the front.
        ctl.pause().resume();
        idle(100);
    }

    static Bitmap origin() {
        // BitmapFactory.decodeFile returns null when the file is missing or unreadable.
        return BitmapFactory.decodeFile(FilePathUtil.getFilePath(RuntimeEnvironment.getApplication(), "origin.jpg"));
    }

    static void assertRed(Bitmap b, int x, int y) {
        int c = b.getPixel(x, y);
        assertTrue(Color.red(c) > 200 && Color.blue(c) < 60);
    }

    void touch(View view, int action, float x, long t) {
        long t0 = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + t, action, x, 300, 0));
    }

    @Test
    public void captureByButtonAndVolumeKeyOpensEditorWithUprightShot() throws Exception {
        Intent it = shoot();
        // 10000 and 0.7 are what the camera sends when no filter has been chosen;
        // ProEditAdjustActivityTest.fromCamera uses the same pair.
        assertEquals(10000, it.getIntExtra(ProEditAdjustActivity.selectedFilterIdExtra, 0));
        assertEquals(0.7f, it.getFloatExtra(ProEditAdjustActivity.selectedFilterLevelExtra, 0), 1e-4);
        assertEquals(6, it.getIntExtra("ori", 0));
        assertTrue(it.getBooleanExtra(ProEditAdjustActivity.fromCameraExtra, false));
        Bitmap b = origin(); // 640x480 decoded at half size, turned 90 degrees: red moves top-right
        assertEquals(240, b.getWidth());
        assertEquals(320, b.getHeight());
        // At half size the red covers x < 160 and y < 120 of 320x240. After the turn to 240x320 it
        // lies in x ≥ 120, y < 160, so (230, 10) falls inside it.
        assertRed(b, 230, 10);

        back();
        // Deleting origin.jpg makes the volume-key shot write a new file. A return of true means
        // the key was consumed.
        new File(FilePathUtil.getFilePath(act, "origin.jpg")).delete();
        assertTrue(act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        editor();
        assertEquals(320, origin().getHeight());
    }

    // The front camera's shot is turned 270 degrees and mirrored, red ends bottom-right.
    @Test
    public void switchOpensFrontCamera() throws Exception {
        v(R.id.img_switch_camera).performClick();
        // The switch must open camera id 1, and a second switch must reopen id 0.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        shoot();
        assertRed(origin(), 230, 310);
        v(R.id.img_switch_camera).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void flashButtonCyclesModes() {
        ImageView flash = (ImageView) v(R.id.img_flash_camera);
        Camera camera = ((jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView)
                v(R.id.cameraPreview_surfaceView)).getCamera();
        // icons and modes are parallel arrays. Index 0 is the state after launch, and each "Flash"
        // tap moves auto, on, off and back to auto.
        int[] icons = {R.drawable.btn_flashauto_white, R.drawable.btn_flashon_white,
                R.drawable.btn_flashoff_white, R.drawable.btn_flashauto_white};
        String[] modes = {"auto", "on", "off", "auto"};
        for (int i = 0; i < 4; i++) {
            if (i > 0) tapWord(act, "Flash");
            assertEquals(icons[i], res(flash.getDrawable()));
            assertEquals(modes[i], camera.getParameters().getFlashMode());
        }
        // Turning on the square frame shows the plain auto icon in place of the white one.
        v(R.id.btn_frame).performClick();
        assertEquals(R.drawable.btn_flashauto, res(flash.getDrawable()));
    }

    @Test
    public void frameTogglesSquareShot() throws Exception {
        ImageView frame = (ImageView) v(R.id.btn_frame);
        // The square frame uses the plain switch and back icons. The shot comes out 240x240, the
        // short side of the upright 240x320. A second click brings back the 3:4 icon and the white
        // back icon.
        frame.performClick();
        assertEquals(R.drawable.btn_frame_one2one, res(frame.getDrawable()));
        assertEquals(R.drawable.btn_cam_switch, res(((ImageView) v(R.id.img_switch_camera)).getDrawable()));
        assertEquals(R.drawable.btn_back, res(v(R.id.btn_back).getBackground()));
        shoot();
        assertEquals(240, origin().getWidth());
        assertEquals(240, origin().getHeight());
        frame.performClick();
        assertEquals(R.drawable.btn_frame_three2four_white, res(frame.getDrawable()));
        assertEquals(R.drawable.btn_back_white, res(v(R.id.btn_back).getBackground()));
    }

    // Tap a filter, set the strength
    @Test
    public void filterTapAndStrengthReachEditor() throws Exception {
        ViewGroup strip = (ViewGroup) ((FilterListView) v(R.id.filter_list_view)).getChildAt(0);
        // Strip child 2 corresponds to FilterCatalog entry 2, whose name must appear in
        // filterText.
        strip.getChildAt(2).performClick();
        FilterItem chosen = FilterCatalog.getFilterList().get(2);
        assertEquals(chosen.name, ((TextView) v(R.id.filterText)).getText().toString());
        assertEquals(View.VISIBLE, v(R.id.filter_seekbar).getVisibility());
        ((SeekBar) v(R.id.filter_seekbar)).setProgress(40);
        Intent it = shoot();
        assertEquals(chosen.id, it.getIntExtra(ProEditAdjustActivity.selectedFilterIdExtra, 0));
        assertEquals(0.4f, it.getFloatExtra(ProEditAdjustActivity.selectedFilterLevelExtra, 0), 1e-4);
    }

    // A leftward fling on the preview selects the next filter
    @Test
    public void swipeOnPreviewSelectsNextFilter() throws Exception {
        View preview = v(R.id.cameraPreview_surfaceView);
        // The finger moves 200 px to the left over 40 ms, down at x 300, then 200, then up at 100,
        // all at y 300. The shot must carry catalogue entry 1.
        touch(preview, MotionEvent.ACTION_DOWN, 300, 0);
        touch(preview, MotionEvent.ACTION_MOVE, 200, 20);
        touch(preview, MotionEvent.ACTION_UP, 100, 40);
        assertEquals(FilterCatalog.getFilterList().get(1).id,
                shoot().getIntExtra(ProEditAdjustActivity.selectedFilterIdExtra, 0));
    }

    // The panel is open after layout; a tap on the preview closes it, the button reopens it
    @Test
    public void filterPanelClosesOnTapAndOpensOnButton() {
        View panel = v(R.id.ly_filter_container);
        assertEquals(View.VISIBLE, panel.getVisibility());
        View preview = v(R.id.cameraPreview_surfaceView);
        // A tap at x 100 with no movement. One second lets the panel finish closing; the filter
        // button reopens it within 500 ms.
        touch(preview, MotionEvent.ACTION_DOWN, 100, 0);
        touch(preview, MotionEvent.ACTION_UP, 100, 10);
        idle(1000);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        v(R.id.btn_filter).performClick();
        idle(500);
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    // The selector lists the photos newest first and returns the tapped one
    @Test
    public void galleryPickOpensEditorWithNewestPhoto() throws Exception {
        // Modification times of 1,000,000 and 2,000,000 ms place the DCIM file first and the
        // Pictures file second. Tapping position 0 returns the newer file's URI, with fromCamera
        // false.
        File older = photo(Environment.DIRECTORY_PICTURES, "Palette/a.jpg", 1000000L);
        File newer = photo(Environment.DIRECTORY_DCIM, "Camera/b.jpg", 2000000L);
        SinglePhotoSelectorActivity sel = openSelector();
        GridView grid = (GridView) sel.findViewById(R.id.photo_grid);
        assertEquals(2, grid.getCount());
        assertEquals(older, grid.getItemAtPosition(1));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent it = result(sel, Activity.RESULT_OK);
        assertEquals(Uri.fromFile(newer).toString(), it.getStringExtra(ProEditAdjustActivity.imageUriExtra));
        assertFalse(it.getBooleanExtra(ProEditAdjustActivity.fromCameraExtra, true));
    }

    @Test
    public void galleryBackChangesNothing() {
        SinglePhotoSelectorActivity sel = openSelector();
        sel.onBackPressed();
        // Backing out of the selector must give RESULT_CANCELED with no new activity started, and
        // the camera must stay open.
        assertNull(result(sel, Activity.RESULT_CANCELED));
        assertFalse(act.isFinishing());
    }

    static File photo(String dir, String name, long time) throws IOException {
        // Writes a 64x48 JPEG under the public external directory, creating parent folders, and
        // sets its modification time for ordering.
        File f = new File(Environment.getExternalStoragePublicDirectory(dir), name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(jpeg(64, 48));
        out.close();
        f.setLastModified(time);
        return f;
    }

    /**
     * Kept by openSelector so result can send the answer back against the same request.
     */
    ShadowActivity.IntentForResult request;

    SinglePhotoSelectorActivity openSelector() {
        v(R.id.btn_gallery).performClick();
        // Also removes this start from the plain started-activity queue, so result sees only what
        // the camera starts after the answer. The selector is then built by hand from the
        // request's intent.
        request = shadowOf(act).getNextStartedActivityForResult();
        shadowOf(act).getNextStartedActivity();
        return Robolectric.buildActivity(SinglePhotoSelectorActivity.class, request.intent).setup().get();
    }

    /** Feeds the finished selector's result back to the camera; returns what the camera started. */
    Intent result(Activity sel, int code) {
        assertTrue(sel.isFinishing());
        assertEquals(code, shadowOf(sel).getResultCode());
        // Sends the selector's code and data back to the camera, then returns the camera's next
        // start, or null when there is none.
        shadowOf(act).receiveResult(request.intent, code, shadowOf(sel).getResultIntent());
        idle(0);
        return shadowOf(act).getNextStartedActivity();
    }

    @Test
    public void backKeyClosesPanelThenCamera() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The filter panel is open after launch. The first back press and release closes it
        // (checked after 500 ms), and the second finishes the activity.
        act.dispatchKeyEvent(down);
        act.dispatchKeyEvent(up);
        idle(500);
        assertEquals(View.INVISIBLE, v(R.id.ly_filter_container).getVisibility());
        assertFalse(act.isFinishing());
        act.dispatchKeyEvent(down);
        act.dispatchKeyEvent(up);
        assertTrue(act.isFinishing());
    }

    @Test
    public void backButtonClosesCamera() {
        v(R.id.btn_back).performClick();
        assertTrue(act.isFinishing());
    }

    // Rule: orientation keeps portrait/landscape while roll stays within 30 degrees
    @Test
    public void orientationHasHysteresis() throws Exception {
        // Calls run in this order and each depends on the one before, because the rule keeps the
        // last orientation until roll leaves the 30-degree band.
        assertEquals(6, tiltAndShoot(-20, 10)); // a fresh pick would say upside-down
        assertEquals(3, tiltAndShoot(-20, 45));
        assertEquals(1, tiltAndShoot(-20, -10)); // from upside-down, roll alone decides
        assertEquals(8, tiltAndShoot(40, -10));
        assertEquals(8, tiltAndShoot(10, -10)); // a fresh pick would say normal
    }

    /** Sends gravity for that pitch and roll (degrees) and a magnetic field; returns "ori". */
    int tiltAndShoot(double pitch, double roll) throws Exception {
        // Gravity is built from pitch and roll. For pitch -20 and roll 10 this gives x ≈
        // -9.8·0.940·0.174 ≈ -1.60, y = -9.8·sin(-20°) ≈ 3.35 and z ≈ 9.8·0.940·0.985 ≈ 9.07. The
        // field is fixed along y, so only gravity changes between calls.
        double p = Math.toRadians(pitch), r = Math.toRadians(roll);
        float[] g = {(float) (-9.8 * Math.cos(p) * Math.sin(r)), (float) (-9.8 * Math.sin(p)),
                (float) (9.8 * Math.cos(p) * Math.cos(r))};
        send(Sensor.TYPE_ACCELEROMETER, g);
        send(Sensor.TYPE_MAGNETIC_FIELD, new float[]{0, 40, 0});
        int ori = shoot().getIntExtra("ori", 0);
        back();
        return ori;
    }

    void send(int type, float[] values) {
        // The event goes to listeners registered on the shadow manager for the default sensor of
        // that type.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(type)).setValues(values).build());
    }

    // Rule: the shot is capped to the max size and odd sides round down to even
    @Test
    public void shotIsCappedAndEven() throws Exception {
        JpegCamera.jpeg = jpeg(1004, 748); // decoded at a quarter: 251x187, upright 187x251
        // A half-size decode would give a 502-pixel long side, and the assertion makes sure that
        // is over the cap. The expected sizes then come from the quarter decode: 187 rounds down
        // to 186 and 251 to 250, and the square frame gives 186x186.
        int max = ScreenSizeUtil.getMaxImageSize(1);
        assertTrue(502 > max);
        shoot();
        assertEquals(186, origin().getWidth());
        assertEquals(250, origin().getHeight());
        back();
        v(R.id.btn_frame).performClick();
        shoot();
        assertEquals(186, origin().getWidth());
        assertEquals(186, origin().getHeight());
    }
}
