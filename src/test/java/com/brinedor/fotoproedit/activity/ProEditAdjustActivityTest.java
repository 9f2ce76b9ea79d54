/*
 * Robolectric tests that drive ProEditAdjustActivity through its screen and check the pixels it
 * produces. Most tests save a 24x16 test picture as origin.jpg and open the activity with the same
 * extras the camera sends; one writes a PNG and passes its URI instead. The tests read the GL
 * view's current image by swapping in a BitmapCallback, calling saveImage, then restoring the
 * activity as the delegate. Loading, filtering and saving finish asynchronously, so helpers
 * alternate main-looper idling with 20 ms sleeps (tick) until a result shows up or 250 rounds
 * pass. diff, the largest difference in any colour channel, and mark, which checks size and where
 * the white corner patch sits, tell edits, turns and flips apart.
 */
package com.brinedor.fotoproedit.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.brinedor.starcamera.camera.ActivityCameraNewTest.tapWord;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.brinedor.fotoproedit.activity.adjust.AdjustGLSurfaceView;
import com.brinedor.tiffany.palette.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;

import unnamed.BitmapCallback;
import unnamed.BitmapSaver;
import unnamed.PrefUtil;

@RunWith(RobolectricTestRunner.class)
public class ProEditAdjustActivityTest {
    /**
     * The application context that holds the files directory and resolves the expected toast
     * strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * With "ori" 3 the shown 24x16 picture becomes 16x24 with the white patch at the top-right.
     * Pressing on the container shows child 1, an ImageView holding exactly the shown bitmap, and
     * lifting the finger hides it again.
     */
    @Test
    public void opensTheCameraShotTurnedAndHoldShowsTheOriginal() throws Exception {
        ProEditAdjustActivity a = fromCamera(3); // "ori" 3: turned 90° clockwise
        Bitmap shot = shown(a);
        // In a 16-wide image the column on the far right is 15. The patch, which was top-left in
        // the 24x16 source, is now found at (15, 0).
        mark(shot, 16, 24, 15, 0);
        FrameLayout box = a.findViewById(R.id.gl_container);
        // Child 0 is the AdjustGLSurfaceView that shown reads. Child 1 is the overlay that the
        // press reveals.
        View original = box.getChildAt(1);
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, original.getVisibility());
        // A result of 0 means every pixel matches in red, green and blue.
        assertEquals(0, diff(shot, ((BitmapDrawable) ((ImageView) original).getDrawable()).getBitmap()));
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.INVISIBLE, original.getVisibility());
    }

    @Test
    public void opensAUriAndClosesOnAnUnreadableOne() throws Exception {
        // PNG at quality 100 is lossless, so the decoded image can be expected to equal picture()
        // exactly (diff 0).
        File file = new File(app.getFilesDir(), "pick.png");
        FileOutputStream out = new FileOutputStream(file);
        picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ProEditAdjustActivity a = open(new Intent().putExtra(ProEditAdjustActivity.imageUriExtra, Uri.fromFile(file).toString()));
        assertEquals(0, diff(picture(), shown(a)));

        // This URI points at a file that does not exist. open stops polling once the activity is
        // finishing, and the test expects the crop-error string as the latest toast.
        ProEditAdjustActivity bad = open(new Intent().putExtra(ProEditAdjustActivity.imageUriExtra, "file:///nowhere/none.jpg"));
        assertTrue(bad.isFinishing());
        assertEquals(app.getString(R.string.error_crop_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filterTapStrengthBarAndDoneMakeTheNewBase() throws Exception {
        // changed polls until the image differs from the plain picture, so the asynchronous Mono
        // render has landed before any check. A diff above 20 means at least one channel moved by
        // more than 20 at some pixel.
        ProEditAdjustActivity a = fromCamera(6);
        filterItem(a, 3).performClick(); // Mono
        Bitmap mono = changed(a, picture());
        assertTrue(diff(mono, picture()) > 20);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ly_seek_filter).getVisibility());

        // At full strength the pixel at (20, 3), which starts as rgb(180, 70, 190) with blue from
        // an odd 4x4 block, must become grey: its three channels may differ by at most 2. changed
        // waits for the image to move away from the default-strength Mono render.
        drag(a.findViewById(R.id.filter_seekbar), 100);
        Bitmap full = changed(a, mono);
        int p = full.getPixel(20, 3);
        assertTrue(Math.abs(Color.red(p) - Color.blue(p)) <= 2 && Math.abs(Color.red(p) - Color.green(p)) <= 2);

        // Done must leave the full-strength result on screen and hide the strength bar.
        a.findViewById(R.id.btn_filter_done).performClick();
        assertEquals(0, diff(full, shown(a)));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.ly_seek_filter).getVisibility());
        // The plain thumbnail is now made from the grey base.
        int thumb = ((BitmapDrawable) ((ImageView) ((ViewGroup) filterItem(a, 0)).getChildAt(0)).getDrawable()).getBitmap().getPixel(20, 5);
        // The red and blue of the plain thumbnail's pixel are compared; if the thumbnail were
        // still made from the coloured picture, they would differ widely.
        assertTrue(Math.abs(Color.red(thumb) - Color.blue(thumb)) <= 2);
    }

    /** Done with no filter on keeps the picture: an id the strip lacks, or the plain entry after Mono. */
    @Test
    public void doneWithoutAFilterKeepsThePicture() throws Exception {
        // No strength extra is passed here, unlike in fromCamera.
        BitmapSaver.getInstance().saveBitmap(picture(), new File(app.getFilesDir(), "origin.jpg").getPath(), false);
        ProEditAdjustActivity a = open(new Intent().putExtra(ProEditAdjustActivity.fromCameraExtra, true).putExtra("ori", 6)
                .putExtra(ProEditAdjustActivity.selectedFilterIdExtra, 1));
        a.findViewById(R.id.btn_filter_done).performClick();
        // Done with the unmatched filter id must show picture() unchanged, down to the last
        // channel value.
        assertEquals(0, diff(picture(), shown(a)));
        filterItem(a, 3).performClick(); // Mono
        assertTrue(diff(changed(a, picture()), picture()) > 20);
        // Index 0 is the plain entry. Choosing it after Mono and pressing Done must restore the
        // exact original.
        filterItem(a, 0).performClick();
        a.findViewById(R.id.btn_filter_done).performClick();
        assertEquals(0, diff(picture(), shown(a)));
    }

    /** Each bar at 0, 50 and 100 gives the value applyAdjustValue documents; close undoes, complete keeps. */
    @Test
    public void adjustmentsMapTheirBarCloseRestoresAndCompleteCommits() throws Exception {
        // Each row of values lines up with ids by index. The three entries are the values the
        // matching AdjustGLSurfaceView setter should receive at bar positions 0, 50 and 100. For
        // example, brightness goes to setGamma with 3 at 0, 1 at 50 and 0.3 at 100, and colour
        // temperature runs from 1000 through 6600 to 40000.
        int[] ids = {R.id.btn_balance, R.id.btn_brightness, R.id.btn_saturation, R.id.btn_sharpen,
                R.id.btn_comtrait, R.id.btn_shadow, R.id.btn_hightlight, R.id.btn_colotemp};
        float[][] values = {{0.7f, 1f, 1.5f}, {3f, 1f, 0.3f}, {0f, 1f, 2f}, {-1f, 0f, 1f},
                {0.5f, 1f, 1.5f}, {0f, 0.5f, 1f}, {1f, 0.5f, 0f}, {1000f, 6600f, 40000f}};
        ProEditAdjustActivity a = fromCamera(6);
        tapWord(a, "Adjust");
        SeekBar bar = a.findViewById(R.id.adjust_seekbar);
        for (int k = 0; k < ids.length; k++) {
            // before is read at the start of every round, so after a previous complete it already
            // holds the earlier committed edits. expected then applies only the current setter to
            // that base.
            Bitmap before = shown(a);
            a.findViewById(ids[k]).performClick();
            assertEquals(View.VISIBLE, a.findViewById(R.id.ly_seek_adjust).getVisibility());
            for (int i = 0; i < 3; i++) {
                drag(bar, i * 50);
                // The reference comes from a separate view that is given only this adjustment, and
                // each channel may be off by at most 1. The message "k@progress" names the failing
                // bar.
                assertTrue(k + "@" + i * 50, diff(shown(a), expected(a, before, k, values[k][i])) <= 1);
            }
            a.findViewById(R.id.btn_close).performClick();
            // Close must bring back the image from before this bar was opened, exactly.
            assertEquals(0, diff(before, shown(a)));

            a.findViewById(ids[k]).performClick();
            // A second opening must change some channel by more than 3. Brightness uses position
            // 25 here while every other bar uses 75.
            drag(bar, k == 1 ? 25 : 75);
            Bitmap edited = shown(a);
            assertTrue("" + k, diff(before, edited) > 3);
            a.findViewById(R.id.btn_complet).performClick();
            assertEquals(0, diff(edited, shown(a)));
            // One second of main-looper time lets the delayed hide of the bar panel run before its
            // visibility is checked.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.INVISIBLE, a.findViewById(R.id.ly_seek_adjust).getVisibility());
        }
    }

    @Test
    public void rotateCompleteKeepsThenFlipsAndCloseRestores() throws Exception {
        ProEditAdjustActivity a = fromCamera(6);
        // Opening rotate shows the rotate row and hides the seek bar. A right turn followed by
        // complete gives a 16x24 image with the patch at (15, 0).
        a.findViewById(R.id.btn_adjust).performClick();
        a.findViewById(R.id.btn_rotate).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ly_rotate).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.adjust_seekbar).getVisibility());
        a.findViewById(R.id.btn_rotate_right).performClick();
        a.findViewById(R.id.btn_complet).performClick();
        Bitmap turned = shown(a);
        mark(turned, 16, 24, 15, 0);

        a.findViewById(R.id.btn_rotate).performClick();
        // Flips show at once, without complete. A horizontal flip of a 16-wide image moves x 15 to
        // 0, and a vertical flip of a 24-high image moves y 0 to 23.
        a.findViewById(R.id.btn_flip_h).performClick();
        mark(shown(a), 16, 24, 0, 0);
        a.findViewById(R.id.btn_flip_v).performClick();
        mark(shown(a), 16, 24, 0, 23);
        // Close undoes both flips and keeps only the committed turn.
        a.findViewById(R.id.btn_close).performClick();
        assertEquals(0, diff(turned, shown(a)));
    }

    @Test
    public void saveWritesAJpegSharesAndBackClosesPanelsInOrder() throws Exception {
        ProEditAdjustActivity a = fromCamera(6);
        // The saved file is read back through the media scanner's recorded path. It must be 24x16
        // with white at (1, 1), inside the 4x4 patch.
        save(a, 1);
        mark(BitmapFactory.decodeFile(ShadowMediaScannerConnection.getSavedPaths().iterator().next()), 24, 16, 1, 1);
        View share = a.findViewById(R.id.layout_share);
        assertEquals(View.VISIBLE, share.getVisibility());

        // Installing a package under this name makes its share entry available. Tapping it must
        // start ACTION_SEND aimed at that package, with JPEG type and a stream whose file decodes
        // to the same 24x16 image.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        tapWord(a, "Facebook");
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.facebook.katana", sent.getPackage());
        assertEquals("image/jpeg", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        mark(BitmapFactory.decodeFile(stream.getPath()), 24, 16, 1, 1);

        // The entry tagged SHARE_TALK has no installed app. The test expects no started activity
        // and the share_app_missing toast with the app's name filled in.
        a.findViewById(R.id.share_scroll_view).findViewWithTag("SHARE_TALK").performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(app.getString(R.string.share_app_missing, "KakaoTalk"), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_share_fb_message).performClick();
        // This button starts an ACTION_VIEW intent even though no matching package was installed.
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());

        // Leaving the share panel needs a second of looper time before it counts as hidden.
        a.findViewById(R.id.btn_pre).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, share.getVisibility());
        a.findViewById(R.id.btn_adjust).performClick();
        a.findViewById(R.id.btn_sharpen).performClick();
        // With a sharpen bar open, the first back press only closes that panel. The second back
        // press finishes the activity.
        a.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.ly_seek_adjust).getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void ratingDialogAfterThreeSaves() throws Exception {
        // The default locale is set before the activity is built, so its strings come out in
        // English.
        Locale.setDefault(Locale.ENGLISH);
        ProEditAdjustActivity a = fromCamera(6);
        int saves = 0;
        while (saves < 3) {
            // save expects the running total of saved paths, because the media scanner's list
            // keeps growing across saves within one test.
            save(a, ++saves);
        }
        // Three saves bring up the rating dialog. Cancel must store 0 for SavePhotoTimes; the
        // default of -1 tells a stored zero apart from a missing key.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals(0, PrefUtil.get("SavePhotoTimes", -1));
        // Moves the stored prompt time back 8 × 86,400,000 ms, eight days, so three more saves
        // prompt again.
        PrefUtil.put("showfivestaralerttime", System.currentTimeMillis() - 8 * 86400000L); // a week on

        while (saves < 6) {
            save(a, ++saves);
        }
        Dialog first = ShadowDialog.getLatestDialog();
        // Tapping the third star must open a different dialog. In that dialog the first three star
        // images have pixel 0xFFFFC107 at (20, 20) and the last two do not.
        first.findViewById(R.id.dialog_five_star_2).performClick(); // three stars
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        int[] stars = {R.id.dialog_five_star_0, R.id.dialog_five_star_1, R.id.dialog_five_star_2,
                R.id.dialog_five_star_3, R.id.dialog_five_star_4};
        for (int i = 0; i < 5; i++) {
            Bitmap star = ((BitmapDrawable) ((ImageView) second.findViewById(stars[i])).getDrawable()).getBitmap();
            assertEquals(i < 3, star.getPixel(20, 20) == 0xFFFFC107);
        }
        // OK must reset the save count to 0 as well.
        second.findViewById(R.id.btn_ok).performClick();
        assertEquals(0, PrefUtil.get("SavePhotoTimes", -1));
        PrefUtil.put("showfivestaralerttime", System.currentTimeMillis() - 8 * 86400000L);

        while (saves < 9) {
            save(a, ++saves);
        }
        // Tapping the fifth star must start a market details URI for the app's own package, read
        // from the application's shadow, and set hasRateInSaveShareView1.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_five_star_4).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(PrefUtil.get("hasRateInSaveShareView1", false));
    }

    /** 24x16: red ramps across, green down, blue in 4x4 blocks; a white 4x4 mark top-left. */
    private static Bitmap picture() {
        // Red runs from 40 to 201 across the image and green from 40 to 190 down it. Blue is 60 or
        // 190 depending on the parity of the 4x4 block, and x < 4, y < 4 is pure white. For
        // example, (20, 3) is block (5, 0), which is odd, so it gets rgb(180, 70, 190).
        Bitmap b = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 24; x++) {
                b.setPixel(x, y, x < 4 && y < 4 ? Color.WHITE
                        : Color.rgb(40 + 7 * x, 40 + 10 * y, (x / 4 + y / 4) % 2 == 0 ? 60 : 190));
            }
        }
        return b;
    }

    /**
     * Saves the picture where the activity looks for a camera shot. It then opens the activity
     * with filter id 10000 and level 0.7, the same values ActivityCameraNewTest expects the camera
     * to send.
     */
    private ProEditAdjustActivity fromCamera(int ori) throws Exception {
        BitmapSaver.getInstance().saveBitmap(picture(), new File(app.getFilesDir(), "origin.jpg").getPath(), false);
        return open(new Intent().putExtra(ProEditAdjustActivity.fromCameraExtra, true).putExtra("ori", ori)
                .putExtra(ProEditAdjustActivity.selectedFilterIdExtra, 10000)
                .putExtra(ProEditAdjustActivity.selectedFilterLevelExtra, 0.7f));
    }

    private ProEditAdjustActivity open(Intent intent) throws Exception {
        intent.setClass(app, ProEditAdjustActivity.class);
        // setup() takes the activity through create, start, resume and visible.
        ProEditAdjustActivity a = Robolectric.buildActivity(ProEditAdjustActivity.class, intent).setup().get();
        ViewGroup box = a.findViewById(R.id.gl_container);
        // The empty loop waits until the GL view is added to the container, the activity is
        // finishing, or 250 ticks (about 5 s of sleeps) have passed.
        for (int i = 0; box.getChildCount() == 0 && !a.isFinishing() && tick(i); i++) ;
        return a;
    }

    private static boolean tick(int i) throws Exception {
        // Runs every main-looper task that is due, then sleeps 20 ms in real time so background
        // threads can post their results. It returns false after the call with i = 250, which ends
        // the caller's loop.
        shadowOf(getMainLooper()).idle();
        Thread.sleep(20);
        return i < 250;
    }

    /**
     * Returns the first image that differs from before or, after giving up, the last one read.
     * Callers assert the difference themselves.
     */
    private static Bitmap changed(ProEditAdjustActivity a, Bitmap before) throws Exception {
        Bitmap now = shown(a);
        for (int i = 0; diff(now, before) == 0 && tick(i); i++) {
            now = shown(a);
        }
        return now;
    }

    /**
     * Waits for the media scanner to record count paths. It then runs one more tick and 2 s of
     * looper time so delayed UI, such as the share panel or the rating dialog, is up.
     */
    private static void save(ProEditAdjustActivity a, int count) throws Exception {
        a.findViewById(R.id.btn_save).performClick();
        for (int i = 0; ShadowMediaScannerConnection.getSavedPaths().size() < count && tick(i); i++) ;
        tick(0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** What the GL view shows, read through its delegate's onBitmap. */
    private static Bitmap shown(ProEditAdjustActivity a) {
        // Reading swaps the view's delegate, so the activity (itself a valid delegate) is put back
        // afterwards. Without this, the activity's own saveImage results would reach a stale test
        // callback.
        AdjustGLSurfaceView view = (AdjustGLSurfaceView) ((ViewGroup) a.findViewById(R.id.gl_container)).getChildAt(0);
        Bitmap bitmap = read(view);
        view.setOperateDelegate(a);
        return bitmap;
    }

    private static Bitmap read(AdjustGLSurfaceView view) {
        final Bitmap[] out = new Bitmap[1];
        // out[0] is read as soon as saveImage returns, so onBitmap must be called before then.
        // Otherwise null comes back.
        view.setOperateDelegate(new BitmapCallback() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                out[0] = bitmap;
            }
        });
        view.saveImage();
        return out[0];
    }

    private static Bitmap expected(ProEditAdjustActivity a, Bitmap base, int k, float v) {
        // A fresh view is given only base and one setter, chosen by k in the same order as ids.
        // The default branch covers k = 7, colour temperature.
        AdjustGLSurfaceView view = new AdjustGLSurfaceView(a);
        view.setOriImage(base);
        switch (k) {
            case 0: view.setWhiteblance(v); break;
            case 1: view.setGamma(v); break;
            case 2: view.setSaturation(v); break;
            case 3: view.setSharpness(v); break;
            case 4: view.setContrast(v); break;
            case 5: view.setShadow(v); break;
            case 6: view.setHighlight(v); break;
            default: view.setColortemprature(v);
        }
        return read(view);
    }

    private static View filterItem(ProEditAdjustActivity a, int index) {
        // The first child of filter_list_view holds the strip, and index picks an item within it.
        return ((ViewGroup) ((ViewGroup) a.findViewById(R.id.filter_list_view)).getChildAt(0)).getChildAt(index);
    }

    /** A finger put down and lifted at the bar's position for progress (0..100). */
    private static void drag(SeekBar bar, int progress) {
        // x is the left padding plus the track width times progress / 100. For example, with width
        // 200 and padding 10 on each side, progress 50 gives 10 + 180 × 0.5 = 100. The assertion
        // requires the tap to land on exactly that progress.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / 100f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        assertEquals(progress, bar.getProgress());
    }

    /** Size w x h with the white mark at (x, y). */
    private static void mark(Bitmap b, int w, int h, int x, int y) {
        assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
        int p = b.getPixel(x, y);
        // Each channel must be above 220 rather than exactly 255, which leaves room for
        // compression and filter drift.
        assertTrue(Integer.toHexString(p), Color.red(p) > 220 && Color.green(p) > 220 && Color.blue(p) > 220);
    }

    /** The largest difference of one colour channel, or 999 when the sizes differ. */
    private static int diff(Bitmap a, Bitmap b) {
        // 999 is above any possible channel difference (at most 255), so any comparison with a
        // mismatched size fails its threshold.
        if (a.getWidth() != b.getWidth() || a.getHeight() != b.getHeight()) {
            return 999;
        }
        int max = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                // Shifts of 0, 8 and 16 pick blue, green and red; alpha is never compared. For
                // example, 0xFF102030 against 0xFF102838 gives 8.
                for (int s = 0; s < 24; s += 8) {
                    max = Math.max(max, Math.abs((a.getPixel(x, y) >> s & 255) - (b.getPixel(x, y) >> s & 255)));
                }
            }
        }
        return max;
    }
}
