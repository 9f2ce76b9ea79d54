package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Applies a filter effect to a bitmap on the CPU (Canvas and Paint), so it runs on any thread and
 * gives the same result on every host.
 */
public class FilterRenderer {

    /**
     * Returns a new ARGB_8888 bitmap of src's size, never src itself: src drawn, then src drawn
     * again through the effect's colour matrix with alpha = strength (clamped to 0..1), so 0
     * leaves the pixels and 1 is the full effect. A passThrough effect gives a plain copy.
     */
    public static Bitmap render(Context context, Bitmap src, FilterEffect effect, float strength) {
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        float level = Math.max(0f, Math.min(1f, strength));
        if (!effect.passThrough && level > 0f) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setColorFilter(new ColorMatrixColorFilter(effect.colorMatrix));
            paint.setAlpha(Math.round(level * 255));
            canvas.drawBitmap(src, 0, 0, paint);
        }
        return result;
    }
}
