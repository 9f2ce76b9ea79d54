package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The app's folders on external storage and the photos saved there. */
public class StorageUtil {
    private static final String TAG = "StorageUtil";
    /** The app's folder name, on external storage and under Pictures. */
    public static final String FOLDER_NAME = "Palette";
    private static int counter;

    /** The app's folder on external storage. */
    public static String getStorageDir() {
        return Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME;
    }

    /**
     * Writes bitmap as a new JPEG (timestamp and counter in its name, never overwriting) to
     * Pictures/Palette. Returns the file, or null when the bitmap is null or can't be written.
     */
    public static synchronized File saveBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                FOLDER_NAME);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file;
        File created = null;
        FileOutputStream out = null;
        try {
            do {
                counter++;
                file = new File(folder, "IMG_" + stamp + "_" + counter + ".jpg");
            } while (!file.createNewFile());
            created = file;
            out = new FileOutputStream(file);
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.flush();
            if (!written) {
                file.delete();
                return null;
            }
            return file;
        } catch (IOException e) {
            Log.e(TAG, "cannot save photo", e);
            if (created != null) {
                created.delete();
            }
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "cannot close photo", e);
                }
            }
        }
    }

    /** Hands path to the media scanner so the gallery shows it. */
    public static void scanFile(String path, Context context) {
        if (path == null || context == null) {
            return;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
