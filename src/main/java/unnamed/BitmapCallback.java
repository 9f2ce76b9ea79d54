package unnamed;

import android.graphics.Bitmap;

/** Receives a bitmap once it is ready. */
public interface BitmapCallback {
    void onBitmap(Bitmap bitmap);
}
