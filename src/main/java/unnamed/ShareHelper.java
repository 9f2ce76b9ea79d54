/*
 * Each public method fixes a display name, a package name and, for one of them, an activity class,
 * then calls share. share checks that the package is installed, writes the JPEG, builds and starts
 * the Intent and then calls the callback, all on the caller's thread. Every result in the shown
 * code is reported with cancelled false, and a toast goes with every failure. The methods without
 * a subject parameter pass null, so their Intents carry no EXTRA_SUBJECT.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.brinedor.tiffany.palette.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a bitmap with one app. Every target goes the same way: the bitmap is written as
 * share/&lt;tag&gt;.jpg in the app's storage folder, and an ACTION_SEND Intent carrying that file
 * (and the text and subject, when given) is started for the app's package. When the app is not
 * installed a toast names it and the callback reports failure.
 */
public class ShareHelper {

    /** success is true once the share Intent has been started. */
    public interface Callback {
        void onResult(boolean success, boolean cancelled);
    }

    /**
     * Shared by two methods, which differ only in the activity class they target.
     */
    private static final String WECHAT = "com.tencent.mm";

    public static void shareFacebook(Activity activity, Bitmap bitmap, String tag, String subject, String text, Callback callback) {
        share(activity, bitmap, tag, subject, text, "Facebook", "com.facebook.katana", null, callback);
    }

    public static void shareInstagram(Activity activity, Bitmap bitmap, String tag, String subject, String text, Callback callback) {
        share(activity, bitmap, tag, subject, text, "Instagram", "com.instagram.android", null, callback);
    }

    public static void shareTwitter(Activity activity, Bitmap bitmap, String tag, String subject, String text, Callback callback) {
        share(activity, bitmap, tag, subject, text, "Twitter", "com.twitter.android", null, callback);
    }

    public static void shareSina(Activity activity, Bitmap bitmap, String tag, String subject, String text, Callback callback) {
        share(activity, bitmap, tag, subject, text, "Weibo", "com.sina.weibo", null, callback);
    }

    public static void shareTumblr(Activity activity, Bitmap bitmap, String tag, String subject, String text, Callback callback) {
        share(activity, bitmap, tag, subject, text, "Tumblr", "com.tumblr", null, callback);
    }

    public static void shareLine(Activity activity, Bitmap bitmap, String tag, String text, Callback callback) {
        share(activity, bitmap, tag, null, text, "LINE", "jp.naver.line.android", null, callback);
    }

    public static void shareQq(Activity activity, Bitmap bitmap, String tag, String text, Callback callback) {
        share(activity, bitmap, tag, null, text, "QQ", "com.tencent.mobileqq", null, callback);
    }

    public static void shareWechat(Activity activity, Bitmap bitmap, String tag, String text, Callback callback) {
        share(activity, bitmap, tag, null, text, "WeChat", WECHAT, null, callback);
    }

    /** WeChat's Moments is WeChat's own timeline screen. */
    public static void shareMoments(Activity activity, Bitmap bitmap, String tag, String text, Callback callback) {
        // The class name makes the Intent explicit, so it opens that one screen of the package
        // instead of the package's default share activity.
        share(activity, bitmap, tag, null, text, "WeChat", WECHAT, "com.tencent.mm.ui.tools.ShareToTimeLineUI", callback);
    }

    public static void shareKakao(Activity activity, Bitmap bitmap, String tag, String text, Callback callback) {
        share(activity, bitmap, tag, null, text, "KakaoTalk", "com.kakao.talk", null, callback);
    }

    private static void share(Activity activity, Bitmap bitmap, String tag, String subject, String text,
                              String appName, String packageName, String className, Callback callback) {
        try {
            // With flags 0 this only checks whether the package is installed; it throws
            // NameNotFoundException when it is not.
            activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The string resource is formatted with the display name, so the toast names the
            // missing app.
            Toast.makeText(activity, activity.getString(R.string.share_app_missing, appName), Toast.LENGTH_SHORT).show();
            callback.onResult(false, false);
            return;
        }
        // The file is written only after the install check, so no file is left behind for a
        // missing app.
        File file = writeJpeg(bitmap, tag);
        if (file == null) {
            Toast.makeText(activity, R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
            callback.onResult(false, false);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        // When a class name is given, setComponent below takes precedence over this package
        // restriction.
        intent.setPackage(packageName);
        if (className != null) {
            intent.setComponent(new ComponentName(packageName, className));
        }
        // An exception from startActivity reaches the caller before the callback runs.
        activity.startActivity(intent);
        // Success means only that the Intent was started, not that the user finished sharing.
        callback.onResult(true, false);
    }

    /** Writes share/&lt;tag&gt;.jpg under the storage folder; null when it cannot be written. */
    private static File writeJpeg(Bitmap bitmap, String tag) {
        // The mkdirs result is ignored; if the folder can't be made, opening the stream throws an
        // IOException and the method returns null.
        File dir = new File(StorageUtil.getStorageDir(), "share");
        dir.mkdirs();
        // The name depends only on tag, so sharing again with the same tag overwrites the earlier
        // file.
        File file = new File(dir, tag + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality 95; a false result from compress gives null, and try-with-resources
            // closes the stream either way.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out) ? file : null;
        } catch (IOException e) {
            // A failure to open, write or close the file ends here and shows up as the
            // save-failure toast.
            return null;
        }
    }
}
