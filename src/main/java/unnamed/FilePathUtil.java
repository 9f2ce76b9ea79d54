package unnamed;

import android.content.Context;

import java.io.File;

/** Paths of files in the app's own storage. */
public class FilePathUtil {
    static final String FOLDER = "photos";

    /** The absolute path of fileName in the app's files folder; the folder is created. */
    public static String getFilePath(Context context, String fileName) {
        File folder = new File(context.getFilesDir(), FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, fileName).getAbsolutePath();
    }
}
