/*
 * Tests the filter-editing screen under Robolectric by feeding it a synthetic photo, either as a
 * JPEG file passed by URI (album) or as bitmaps in the shared PhotoSourceManager list plus a
 * template id (camera). Each test opens the screen through open, which drives the activity to
 * visible and then calls waitDone to pump the main looper until the latest dialog is hidden. Layer
 * contents are read by drawing views into bitmaps with shot and sampling pixels against the
 * photo's two known colours. Saved files are detected through the media scanner shadow, with
 * scanned consuming paths not yet in a caller-owned set.
 */
package com.brinedor.starcamera.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinedor.tiffany.palette.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import unnamed.FaceRegion;
import unnamed.PhotoSourceManager;
import unnamed.PrefUtil;
import unnamed.TemplateInfo;
import unnamed.TemplateManager;

@RunWith(RobolectricTestRunner.class)
public class PhotoAddFilterActivityTest {
    /**
     * The two half colours of the test photo; they differ by well over 12 in red and blue, so near
     * can tell them apart after JPEG loss and scaling, though green differs by only 10.
     */
    static final int A = Color.rgb(200, 80, 40), B = Color.rgb(40, 90, 210);
    static File pictures() {
        // The Palette subfolder of the public Pictures directory; scanned requires every newly
        // scanned file to sit directly in it.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Palette");
    }

    /** A photo: left half A, right half B, white top and bottom eighths. */
    static Bitmap photo(int w, int h) {
        // Drawing order matters: erase to A, paint B over the right half, then white bands over
        // both halves. For a 400x300 photo, h/8 is 37, so the bands are rows 0–36 and 263–299, and
        // B starts at column 200.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(A);
        Paint p = new Paint();
        p.setColor(B);
        Canvas c = new Canvas(b);
        c.drawRect(w / 2, 0, w, h, p);
        p.setColor(Color.WHITE);
        c.drawRect(0, 0, w, h / 8, p);
        c.drawRect(0, h - h / 8, w, h, p);
        return b;
    }

    /**
     * The JPEG goes into the app cache under a name holding its size, so album(400, 300) and
     * album(270, 480) write different files; its file URI is passed as a one-element list beside
     * the album flag.
     */
    Intent album(int w, int h) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + w + "x" + h + ".jpg");
        FileOutputStream out = new FileOutputStream(f);
        // JPEG at quality 95 is lossy, which is why every colour check goes through near rather
        // than exact equality.
        photo(w, h).compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        ArrayList<String> uris = new ArrayList<>();
        uris.add(Uri.fromFile(f).toString());
        return new Intent(RuntimeEnvironment.getApplication(), PhotoAddFilterActivity.class)
                .putExtra("PHOTO_FROM_ALBUM", true).putStringArrayListExtra("URIS_FROM_ALBUM", uris);
    }

    /**
     * The singleton list is cleared before the photo is added, so photos from an earlier test do
     * not carry over; a caller may add more photos after this returns, as the two-photo test does.
     */
    Intent camera(int w, int h, int template) {
        PhotoSourceManager.getInstance().getPhotos().clear();
        PhotoSourceManager.getInstance().getPhotos().add(photo(w, h));
        return new Intent(RuntimeEnvironment.getApplication(), PhotoAddFilterActivity.class)
                .putExtra("TEMPLATE_ID", template);
    }

    /** Starts the screen and waits until its photos are copied (the progress dialog gone). */
    static PhotoAddFilterActivity open(Intent intent) throws Exception {
        // setup() runs the activity through create, start, resume and visible before waitDone
        // starts polling.
        PhotoAddFilterActivity a = Robolectric.buildActivity(PhotoAddFilterActivity.class, intent).setup().get();
        waitDone();
        return a;
    }

    /**
     * Polls up to 250 times, sleeping 20 ms between polls, and breaks once a dialog exists and is
     * no longer showing. If none appears, it falls through without failing. It then advances the
     * looper clock 2 s so that delayed posts run.
     */
    static void waitDone() throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && !d.isShowing()) break;
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The view drawn into a bitmap twice, 2 s apart, so started animations have ended. */
    static Bitmap shot(View v) {
        // The first draw starts any animations, the 2 s of looper time lets them finish, and
        // eraseColor(0) clears to transparent so the second draw is not composited over the first.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        b.eraseColor(0);
        v.draw(new Canvas(b));
        return b;
    }

    static int mid(PhotoAddFilterActivity a) {
        Bitmap b = shot(a.findViewById(R.id.filterimagecontainer));
        // Quarter width and half height lands in the photo's A half, below the top white band, so
        // an unfiltered screen gives a colour near A.
        return b.getPixel(b.getWidth() / 4, b.getHeight() / 2);
    }

    /**
     * Each of red, green and blue must differ by at most 11; alpha is not compared.
     */
    static boolean near(int c, int d) {
        return Math.abs(Color.red(c) - Color.red(d)) < 12 && Math.abs(Color.green(c) - Color.green(d)) < 12
                && Math.abs(Color.blue(c) - Color.blue(d)) < 12;
    }

    /** Every layer shows the photo centre-cropped: left A, right B, in a cell of the template's ratio. */
    static void assertLaidOut(PhotoAddFilterActivity a, float ratio) {
        View box = a.findViewById(R.id.filterimagecontainer);
        // The container's width-to-height ratio must be within 0.02 of the template ratio; for
        // example, 1.0 for a square template.
        assertEquals(ratio, (float) box.getWidth() / box.getHeight(), 0.02f);
        // These four layers are checked: the original, the beauty view, the composed layer and the
        // fading composed layer. Each must be as wide as the container and show A at a quarter of
        // its width and B at three quarters.
        for (int id : new int[]{R.id.iv_originalView, R.id.iv_beautyview, R.id.iv_compose, R.id.iv_fadecompose}) {
            Bitmap b = shot(a.findViewById(id));
            assertEquals(box.getWidth(), b.getWidth());
            assertTrue(near(A, b.getPixel(b.getWidth() / 4, b.getHeight() / 2)));
            assertTrue(near(B, b.getPixel(b.getWidth() * 3 / 4, b.getHeight() / 2)));
        }
    }

    /** Waits for the next file handed to the media scanner (one not in seen) and decodes it. */
    static Bitmap scanned(Set<String> seen) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
                if (seen.add(path)) {
                    assertEquals(pictures(), new File(path).getParentFile());
                    return BitmapFactory.decodeFile(path);
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void opensAlbumPhotoInTemplateOfItsRatioAndCameraPhotoInTemplateId() throws Exception {
        // The album path takes the template from the photo's own ratio: 400x300 gives 4/3 and
        // 270x480 gives 9/16.
        assertLaidOut(open(album(400, 300)), 4f / 3);
        assertLaidOut(open(album(270, 480)), 9f / 16);
        PrefUtil.put(PrefUtil.KEY_SHARE_TIP, false);
        PhotoAddFilterActivity a = open(camera(300, 400, 1));
        assertLaidOut(a, 1f);
        // Template 1 is square, so the 300x400 photo loses (400 - 300) / 2 = 50 rows at top and
        // bottom, which equals h/8. Exactly the white bands are cropped away, so row 1 and the
        // second-last row already show A and B.
        Bitmap b = shot(a.findViewById(R.id.iv_compose)); // centre-cropped: white eighths cut off
        assertTrue(near(A, b.getPixel(b.getWidth() / 4, 1)) && near(B, b.getPixel(b.getWidth() * 3 / 4, b.getHeight() - 2)));
    }

    @Test
    public void filterByTapAndSwipeAndItsBarsAndHoldShowingTheOriginal() throws Exception {
        PhotoAddFilterActivity a = open(album(400, 300));
        int before = mid(a);
        assertTrue(near(A, before));
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.listview_filter)).getChildAt(0);
        // View index 3 of the strip is taken to be the Mono filter; the layout of that strip is
        // fixed by the list view's own code.
        strip.getChildAt(3).performClick(); // Mono
        waitDone();
        int mono = mid(a);
        assertFalse(near(before, mono));
        // Grey means the sample's green and blue are within tolerance of its red.
        assertTrue(near(mono, Color.rgb(Color.red(mono), Color.red(mono), Color.red(mono))));

        View touch = a.findViewById(R.id.view_touch);
        long t = SystemClock.uptimeMillis();
        // A leftward drag of 100 px over the touch view must switch to another filter, one that
        // differs from both Mono and the unfiltered photo.
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 110, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 120, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 200, 120, 0));
        waitDone();
        int sepia = mid(a);
        assertFalse(near(mono, sepia) || near(before, sepia));

        SeekBar bar = a.findViewById(R.id.filter_seekbar);
        // Seek bar progress drives the composed layer's alpha. At 0 the alpha is exactly 0 and the
        // original shows through; at 50 the blue channel lies between the original's and the
        // filtered one's; at 100 the filtered colour is back.
        bar.setProgress(0);
        assertEquals(0f, a.findViewById(R.id.iv_compose).getAlpha(), 0f);
        assertTrue(near(before, mid(a)));
        bar.setProgress(50);
        int half = mid(a);
        assertTrue(Color.blue(half) > Color.blue(before) && Color.blue(half) < Color.blue(sepia));
        bar.setProgress(100);
        assertTrue(near(sepia, mid(a)));

        ((SeekBar) a.findViewById(R.id.sk_soften)).setProgress(30);
        // The soften bar's label shows the progress as "+ " followed by the value.
        assertEquals("+ 30", ((TextView) a.findViewById(R.id.tv_soft_level)).getText().toString());

        t = SystemClock.uptimeMillis();
        // A press held without release for 300 ms of looper time hides the composed layer, so the
        // original shows. The UP event restores the filtered view.
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_compose).getVisibility());
        assertTrue(near(before, mid(a)));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(near(sepia, mid(a)));
    }

    @Test
    public void filterOnATwoPhotoTemplateFiltersBoth() throws Exception {
        // Template 1 is a shared singleton entry, so its regions are copied and restored in
        // finally. Meanwhile they are replaced by two rectangles in normalised coordinates, x
        // 0–0.5 and x 0.5–1, over the full height.
        TemplateInfo square = TemplateManager.getInstance().getTemplate(1);
        ArrayList<FaceRegion> whole = new ArrayList<>(square.regions);
        square.regions.clear();
        for (float x : new float[]{0, 0.5f}) {
            FaceRegion half = new FaceRegion();
            half.points.addAll(Arrays.asList(new PointF(x, 0), new PointF(x + 0.5f, 0), new PointF(x + 0.5f, 1), new PointF(x, 1)));
            square.regions.add(half);
        }
        try {
            PrefUtil.put(PrefUtil.KEY_SHARE_TIP, false);
            Intent two = camera(300, 400, 1);
            // camera() leaves one photo in the list; this second add gives each of the two regions
            // its own photo.
            PhotoSourceManager.getInstance().getPhotos().add(photo(300, 400));
            PhotoAddFilterActivity a = open(two);
            ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.listview_filter)).getChildAt(0);
            strip.getChildAt(3).performClick(); // Mono
            waitDone();
            Bitmap b = shot(a.findViewById(R.id.iv_compose));
            // Samples sit at 1/8 and 5/8 of the width: a quarter of the way into each half-width
            // cell, where an unfiltered cell would show A. Both must be grey.
            for (int x : new int[]{b.getWidth() / 8, b.getWidth() * 5 / 8}) {
                int c = b.getPixel(x, b.getHeight() / 2);
                assertFalse(near(A, c));
                assertTrue(near(c, Color.rgb(Color.red(c), Color.red(c), Color.red(c))));
            }
        } finally {
            square.regions.clear();
            square.regions.addAll(whole);
        }
    }

    @Test
    public void saveWritesComposedJpegAndForCameraPhotosTheBeautyCopy() throws Exception {
        Set<String> seen = new HashSet<>();
        // Template 0 has ratio 0.75 (see templateOfNearestRatioAndDefault). On the camera path, a
        // copy is scanned before any save tap, and it is expected at 1.5 times the beauty view's
        // width.
        PhotoAddFilterActivity a = open(camera(300, 400, 0));
        View beauty = a.findViewById(R.id.iv_beautyview);
        final Set<Thread> drawers = new HashSet<>();
        // This background records every thread that draws it, so the later assertion can require
        // that only the main looper's thread drew the beauty view, including while the files were
        // written.
        beauty.setBackground(new ColorDrawable(Color.WHITE) {
            @Override
            public void draw(Canvas canvas) {
                drawers.add(Thread.currentThread());
                super.draw(canvas);
            }
        });
        Bitmap copy = scanned(seen);
        assertEquals(beauty.getWidth() * 3 / 2, copy.getWidth());
        assertTrue(near(A, copy.getPixel(copy.getWidth() / 4, copy.getHeight() / 2)));

        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.listview_filter)).getChildAt(0);
        strip.getChildAt(3).performClick();
        waitDone();
        int shown = mid(a);
        a.findViewById(R.id.btn_save).performClick();
        Bitmap saved = scanned(seen);
        // The saved JPEG has the view's width, and its quarter-width pixel must match what the
        // screen showed after Mono was chosen.
        assertEquals(beauty.getWidth(), saved.getWidth());
        assertTrue(near(shown, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2)));
        assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), drawers); // views drawn on the UI thread only

        PrefUtil.put(PrefUtil.KEY_SHARE_TIP, false);
        // Here save is tapped straight after opening. Exactly one new file must be scanned, and
        // after the wait no further path may appear beyond those already in seen.
        open(camera(300, 400, 0)).findViewById(R.id.btn_save).performClick();
        assertNotNull(scanned(seen));
        Thread.sleep(1500); // the beauty copy would come 1 s after opening
        assertEquals(seen.size(), ShadowMediaScannerConnection.getSavedPaths().size());
    }

    @Test
    public void backKeyAndButtonLeaveButPopAFragmentFirst() throws Exception {
        PhotoAddFilterActivity a = open(album(400, 300));
        // A support fragment is put on the back stack, so the first back key must pop it and leave
        // the activity running. The second back key finishes the activity.
        a.getSupportFragmentManager().beginTransaction().add(new Fragment(), "f").addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        PhotoAddFilterActivity b = open(album(400, 300));
        b.findViewById(R.id.btn_back).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void templateOfNearestRatioAndDefault() {
        TemplateManager m = TemplateManager.getInstance();
        // Each pair is {photo ratio, expected template ratio}. For example, 1.45 is 0.05 from 1.5
        // but 0.117 from 4/3, and 0.72 is 0.03 from 0.75 but 0.053 from 2/3. Ratios of 5 and 0.1
        // lie outside every template ratio and resolve to the extremes, 16/9 and 9/16.
        float[][] cases = {{1.05f, 1f}, {1.4f, 4f / 3}, {1.45f, 1.5f}, {0.6f, 9f / 16}, {0.7f, 2f / 3},
                {0.72f, 0.75f}, {5f, 16f / 9}, {0.1f, 9f / 16}};
        for (float[] c : cases) assertEquals(c[1], m.getTemplateByRatio(c[0]).aspectRatio, 1e-4f);
        assertEquals(0.75f, m.getTemplate(0).aspectRatio, 0f);
        // An unknown template id gives null rather than a default.
        assertNull(m.getTemplate(99));
    }

    @Test
    public void composeSizeFitsTheScreenLessTheBars() throws Exception {
        PrefUtil.put(PrefUtil.KEY_SHARE_TIP, false);
        int w = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        // The expected height is the screen height less 120 dp, converted with the display density
        // and rounded.
        int h = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels
                - Math.round(120 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
        // Template 4 is 16:9. It fills the screen width, and its height is w / (16/9) truncated; a
        // width of 320 gives 180.
        View wide = open(camera(320, 180, 4)).findViewById(R.id.filterimagecontainer);
        assertEquals(w, wide.getWidth());
        assertEquals((int) (w / (16f / 9)), wide.getHeight());
        // Template 3 is 9:16. It fills the available height, its width is h × 9/16 truncated, and
        // its parent has that same height.
        View tall = open(camera(180, 320, 3)).findViewById(R.id.filterimagecontainer);
        assertEquals(h, tall.getHeight());
        assertEquals((int) (h * (9f / 16)), tall.getWidth());
        assertEquals(h, ((View) tall.getParent()).getHeight());
    }
}
