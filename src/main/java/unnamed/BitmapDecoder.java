package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes JPEG bytes at a reduced size and makes thumbnails.
 */
public class BitmapDecoder {

    /**
     * Decodes data with the power-of-two inSampleSize that keeps both sides within maxWidth and
     * maxHeight. The sides are read from header (the bytes holding the image's header; the
     * camera passes the whole JPEG for both). Returns null when the bytes are not an image.
     */
    public static Bitmap decode(byte[] data, byte[] header, int maxWidth, int maxHeight) {
        if (data == null || data.length == 0) {
            return null;
        }
        byte[] bounds = (header != null && header.length > 0) ? header : data;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bounds, 0, bounds.length, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** The smallest power of two that brings width x height within maxWidth x maxHeight. */
    static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sample = 1;
        if (width <= 0 || height <= 0 || maxWidth <= 0 || maxHeight <= 0) {
            return sample;
        }
        while (width / sample > maxWidth || height / sample > maxHeight) {
            sample *= 2;
        }
        return sample;
    }

    /** A width x height thumbnail of src (null when src is null or recycled). */
    public static Bitmap scale(Bitmap src, int width, int height) {
        if (src == null || src.isRecycled() || width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
