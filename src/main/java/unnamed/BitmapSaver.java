package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Hands the camera's shot to the editor: written to a JPEG file and, unless only the file is
 * wanted, kept in memory too.
 */
public class BitmapSaver {
    private static final String TAG = "BitmapSaver";
    private static BitmapSaver instance;

    private Bitmap bitmap;
    private String path;

    public static synchronized BitmapSaver getInstance() {
        if (instance == null) {
            instance = new BitmapSaver();
        }
        return instance;
    }

    /**
     * Writes bitmap as JPEG to path (parent folders created) and remembers the path. When
     * fileOnly is false the bitmap is also kept for getBitmap.
     */
    public synchronized void saveBitmap(Bitmap bitmap, String path, boolean fileOnly) {
        this.bitmap = fileOnly ? null : bitmap;
        this.path = path;
        if (bitmap == null || path == null) {
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + path, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "cannot close " + path, e);
                }
            }
        }
    }

    /**
     * The kept bitmap, or, when it is gone, the one read back from the saved file. Null when
     * there is neither.
     */
    public synchronized Bitmap getBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        bitmap = null;
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /** The editor closed: drops the kept bitmap; the file stays readable through getBitmap. */
    public synchronized void release() {
        bitmap = null;
    }

    /** The camera is in front again, so the previous shot is done: forgets bitmap and path. */
    public synchronized void resume() {
        bitmap = null;
        path = null;
    }
}
