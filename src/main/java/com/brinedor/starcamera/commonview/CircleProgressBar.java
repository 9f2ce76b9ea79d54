/*
 * Draws a faint full ring and, over it, a white arc that starts at the top and sweeps clockwise in
 * proportion to progress. setProgress clamps the value and invalidates the view, so onDraw runs
 * again.
 */
package com.brinedor.starcamera.commonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring whose arc shows the progress out of getMaxProgress(). */
public class CircleProgressBar extends View {
    private static final int MAX_PROGRESS = 100;
    private int progress = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public int getProgress() {
        return progress;
    }

    public int getMaxProgress() {
        return MAX_PROGRESS;
    }

    /** Sets the progress, kept within 0..max, and redraws. */
    public void setProgress(int value) {
        // Out-of-range values are clamped, e.g. 150 becomes 100 and -5 becomes 0.
        progress = Math.max(0, Math.min(MAX_PROGRESS, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side. The oval is inset by half the stroke so the
        // line stays inside the view, e.g. 100x100 gives a 10 px stroke and an oval from 5 to 95.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(Color.argb(96, 255, 255, 255));
        canvas.drawOval(oval, paint);
        paint.setColor(Color.WHITE);
        // A start angle of -90 is the top, and progress 25 sweeps 90 degrees, a quarter ring.
        canvas.drawArc(oval, -90, 360f * progress / MAX_PROGRESS, false, paint);
    }
}
