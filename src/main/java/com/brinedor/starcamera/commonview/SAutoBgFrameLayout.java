package com.brinedor.starcamera.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A frame-layout button that dims itself while pressed, so it needs no pressed-state art. */
public class SAutoBgFrameLayout extends FrameLayout {
    private static final float PRESSED_ALPHA = 0.5f;

    public SAutoBgFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() ? PRESSED_ALPHA : 1f);
    }
}
