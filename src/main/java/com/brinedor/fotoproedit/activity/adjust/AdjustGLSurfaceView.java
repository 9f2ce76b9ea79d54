package com.brinedor.fotoproedit.activity.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import unnamed.BitmapCallback;

/**
 * Shows a photo with eight adjustments. The adjusted image is computed on the CPU in one pass
 * over the pixels of the original, and GPUImage's renderer only draws that result, so the pixels
 * on screen and the ones handed to the delegate by saveImage() are the same.
 * <p>
 * Neutral values leave every pixel as it is: white balance 1.0, gamma 1.0, saturation 1.0,
 * sharpness 0.0, contrast 1.0, shadow 0.0, highlight 1.0 and temperature 6600.
 */
public class AdjustGLSurfaceView extends GLSurfaceView {

    private final GPUImageRenderer renderer;
    private BitmapCallback operateDelegate;
    private Bitmap oriImage;
    private Bitmap adjustedImage;

    private float whiteBalance = 1.0f;  // 0.7..1.5, green to magenta tint
    private float gamma = 1.0f;         // 0.3..3.0, above 1 darkens
    private float saturation = 1.0f;    // 0.0..2.0
    private float sharpness = 0.0f;     // -1.0..1.0, below 0 blurs (-1: mean of the neighbours)
    private float contrast = 1.0f;      // 0.5..1.5
    private float shadow = 0.0f;        // 0.0..1.0, lifts dark tones
    private float highlight = 1.0f;     // 1.0..0.0, lower darkens bright tones
    private float temperature = 6600f;  // 1000..40000 kelvin, lower warms, higher cools

    public AdjustGLSurfaceView(Context context) {
        super(context);
        renderer = new GPUImageRenderer(new GPUImageFilter());
        renderer.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /** The image to adjust and show. */
    public void setOriImage(Bitmap bitmap) {
        oriImage = bitmap;
        refresh();
    }

    /** Replaces the image; the current adjustments are applied to the new one. */
    public void updateOriImage(Bitmap bitmap) {
        setOriImage(bitmap);
    }

    /** Receives the adjusted image from saveImage(). */
    public void setOperateDelegate(BitmapCallback delegate) {
        operateDelegate = delegate;
    }

    public void setWhiteblance(float value) {
        whiteBalance = value;
        refresh();
    }

    public void setGamma(float value) {
        gamma = value;
        refresh();
    }

    public void setSaturation(float value) {
        saturation = value;
        refresh();
    }

    public void setSharpness(float value) {
        sharpness = value;
        refresh();
    }

    public void setContrast(float value) {
        contrast = value;
        refresh();
    }

    public void setShadow(float value) {
        shadow = value;
        refresh();
    }

    public void setHighlight(float value) {
        highlight = value;
        refresh();
    }

    public void setColortemprature(float value) {
        temperature = value;
        refresh();
    }

    /** Hands a new copy of the adjusted image to the delegate. */
    public void saveImage() {
        if (operateDelegate != null && adjustedImage != null) {
            operateDelegate.onBitmap(adjustedImage.copy(Bitmap.Config.ARGB_8888, true));
        }
    }

    private void refresh() {
        if (oriImage == null || oriImage.isRecycled()) {
            return;
        }
        adjustedImage = adjust(oriImage);
        renderer.setImageBitmap(adjustedImage, false);
        requestRender();
    }

    /**
     * One pass: a 3x3 sharpen per channel (centre 1 + 4k, the four neighbours -k, where k is the
     * sharpness, or a quarter of it below 0 so that -1 gives the neighbours' mean), then per
     * channel tables holding white balance, temperature, gamma, contrast, shadow and highlight,
     * then saturation around the luminance.
     */
    private Bitmap adjust(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] in = new int[width * height];
        int[] out = new int[width * height];
        src.getPixels(in, 0, width, 0, 0, width, height);

        // Temperature: 1000 K keeps red and drops green by 0.2 and blue by 0.5; 40000 K drops red
        // by 0.4 and green by 0.15; values between are linear on each side of 6600.
        float warm = temperature < 6600f ? (6600f - temperature) / 5600f : 0f;
        float cool = temperature > 6600f ? (temperature - 6600f) / 33400f : 0f;
        int[] lutR = toneTable((1f - 0.4f * cool));
        int[] lutG = toneTable((1f - 0.2f * warm - 0.15f * cool) / whiteBalance);
        int[] lutB = toneTable((1f - 0.5f * warm));
        float k = sharpness > 0f ? sharpness : sharpness / 4f;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int c = in[i];
                int up = in[Math.max(y - 1, 0) * width + x];
                int down = in[Math.min(y + 1, height - 1) * width + x];
                int left = in[y * width + Math.max(x - 1, 0)];
                int right = in[y * width + Math.min(x + 1, width - 1)];

                float r = lutR[sharpen(c, up, down, left, right, 16, k)];
                float g = lutG[sharpen(c, up, down, left, right, 8, k)];
                float b = lutB[sharpen(c, up, down, left, right, 0, k)];
                float lum = 0.2125f * r + 0.7154f * g + 0.0721f * b;
                out[i] = (c & 0xFF000000)
                        | clamp(lum + (r - lum) * saturation) << 16
                        | clamp(lum + (g - lum) * saturation) << 8
                        | clamp(lum + (b - lum) * saturation);
            }
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int sharpen(int c, int up, int down, int left, int right, int shift, float k) {
        int sum = (up >> shift & 0xFF) + (down >> shift & 0xFF) + (left >> shift & 0xFF) + (right >> shift & 0xFF);
        return clamp((c >> shift & 0xFF) * (1f + 4f * k) - k * sum);
    }

    /**
     * Maps 0..255 through a channel multiplier, then gamma (v^gamma), contrast around the middle,
     * shadow (adds shadow * (1 - v)^2 / 2) and highlight (takes (1 - highlight) * v^2 / 2).
     */
    private int[] toneTable(float multiplier) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            float v = Math.min(i * multiplier / 255f, 1f);
            v = (float) Math.pow(v, gamma);
            v = (v - 0.5f) * contrast + 0.5f;
            v = Math.max(0f, Math.min(v, 1f));
            v = v + shadow * (1f - v) * (1f - v) * 0.5f;
            v = v - (1f - highlight) * v * v * 0.5f;
            table[i] = clamp(v * 255f);
        }
        return table;
    }

    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }
}
