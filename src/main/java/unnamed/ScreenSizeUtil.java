package unnamed;

import android.util.DisplayMetrics;

import com.brinedor.starcamera.application.InstaCameraApplication;

/** The largest side an image is decoded to and kept at, derived from the screen. */
public class ScreenSizeUtil {

    /**
     * Five sixths of the screen's longer side, divided by level (level 1 on a 1080x1920 screen:
     * 1600; level 2: 800). Levels below 1 count as 1.
     */
    public static int getMaxImageSize(int level) {
        DisplayMetrics metrics = InstaCameraApplication.appContext.getResources().getDisplayMetrics();
        int longer = Math.max(metrics.widthPixels, metrics.heightPixels);
        return longer * 5 / (6 * Math.max(1, level));
    }
}
