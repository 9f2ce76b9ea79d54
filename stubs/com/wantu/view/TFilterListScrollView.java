/*
 * Stand-in for the maker's view library (com.wantu.view), which no registry serves: the editor's
 * horizontal filter strip. It does the real work: thumbnails with names, a selection look and
 * tap callbacks.
 */
package com.wantu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TFilterListScrollView extends HorizontalScrollView {

    public interface Callback {
        void onFilterSelected(int index, String name);
    }

    private final LinearLayout strip;
    private final ArrayList<String> names = new ArrayList<String>();
    private Callback callback;

    public TFilterListScrollView(Context context) {
        this(context, null);
    }

    public TFilterListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Appends an item: the thumbnail above the name, on a background that shows selection. */
    public void addFilterItem(Bitmap thumb, String name) {
        final int index = names.size();
        names.add(name);
        int pad = dp(4);

        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(pad, pad, pad, pad);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(0xFFE65100));
        background.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        item.setBackground(background);

        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageBitmap(thumb);
        item.addView(image, new LinearLayout.LayoutParams(dp(50), dp(50)));

        TextView label = new TextView(getContext());
        label.setText(name);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        label.setGravity(Gravity.CENTER);
        item.addView(label, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setItemSelected(index, true);
                if (callback != null) {
                    callback.onFilterSelected(index, names.get(index));
                }
            }
        });
        strip.addView(item);
    }

    /** Replaces the thumbnail at index; nothing when there is no such item. */
    public void placeFilterItem(Bitmap thumb, int index) {
        LinearLayout item = itemAt(index);
        if (item != null) {
            ((ImageView) item.getChildAt(0)).setImageBitmap(thumb);
        }
    }

    /** Selecting an item clears the others and scrolls it into view; false clears just that one. */
    public void setItemSelected(int index, boolean selected) {
        final LinearLayout item = itemAt(index);
        if (item == null) {
            return;
        }
        if (selected) {
            cancelSelected();
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(item.getLeft() - (getWidth() - item.getWidth()) / 2, 0);
                }
            });
        }
        item.setSelected(selected);
    }

    public void cancelSelected() {
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setSelected(false);
        }
    }

    private LinearLayout itemAt(int index) {
        if (index < 0 || index >= strip.getChildCount()) {
            return null;
        }
        return (LinearLayout) strip.getChildAt(index);
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
