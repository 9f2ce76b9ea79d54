package unnamed;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brinedor.starcamera.application.InstaCameraApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes image Uris (content:// and file://) on a background thread, each capped so its longer
 * side is at most the configured size, and reports back on the main thread. An unreadable Uri
 * gives null in its place.
 */
public class PhotoLoader {
    private static final String TAG = "PhotoLoader";

    /** Called on the main thread. */
    public interface Callback {
        void onProgress(int percent);

        void onLoaded(ArrayList<Bitmap> bitmaps, int maxSize);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;
    private ArrayList<Uri> uris;
    private int maxSize;

    public PhotoLoader() {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** The Uris loaded when load is called without lists. */
    public void setUris(ArrayList<Uri> uris) {
        this.uris = uris;
    }

    /** The longest side, in pixels, of each decoded bitmap (0 or less: no cap). */
    public void setConfig(int maxSize) {
        this.maxSize = maxSize;
    }

    /** Decodes every Uri of the given lists, in order, or the setUris list when none is given. */
    @SafeVarargs
    public final void load(ArrayList<Uri>... lists) {
        final ArrayList<Uri> sources = new ArrayList<Uri>();
        if (lists != null && lists.length > 0) {
            for (ArrayList<Uri> list : lists) {
                if (list != null) {
                    sources.addAll(list);
                }
            }
        } else if (uris != null) {
            sources.addAll(uris);
        }
        final int limit = maxSize;
        final Callback target = callback;
        final ContentResolver resolver = InstaCameraApplication.appContext.getContentResolver();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
                for (int i = 0; i < sources.size(); i++) {
                    bitmaps.add(decode(resolver, sources.get(i), limit));
                    final int percent = (i + 1) * 100 / sources.size();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (target != null) {
                                target.onProgress(percent);
                            }
                        }
                    });
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (target != null) {
                            target.onLoaded(bitmaps, limit);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    /** Reads the bounds, decodes with a power-of-two sample size, then scales to the cap. */
    static Bitmap decode(ContentResolver resolver, Uri uri, int limit) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            readBitmap(resolver, uri, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            if (limit > 0) {
                options.inSampleSize = BitmapDecoder.sampleSize(options.outWidth, options.outHeight,
                        limit * 2, limit * 2);
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = readBitmap(resolver, uri, options);
            if (bitmap == null || limit <= 0) {
                return bitmap;
            }
            int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longer <= limit) {
                return bitmap;
            }
            float ratio = (float) limit / longer;
            int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
            int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            return scaled;
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + uri, e);
            return null;
        }
    }

    private static Bitmap readBitmap(ContentResolver resolver, Uri uri, BitmapFactory.Options options)
            throws IOException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
