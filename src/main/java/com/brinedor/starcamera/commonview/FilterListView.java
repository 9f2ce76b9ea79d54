package com.brinedor.starcamera.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.brinedor.starcamera.camera.adapter.FilterAdapter;

import unnamed.FilterItem;

/**
 * A horizontal strip of filters filled from a FilterAdapter. One item is selected, the first
 * (the original) at the start. Selecting an item by tap, swipe or id marks it, scrolls it into
 * view and tells the listener whether it was already the selected one.
 */
public class FilterListView extends HorizontalScrollView {

    public interface OnFilterItemClickListener {
        void onItemClicked(int position, FilterItem item, boolean reselecting);
    }

    private final LinearLayout strip;
    private FilterAdapter adapter;
    private OnFilterItemClickListener listener;
    private int selectedIndex = 0;

    public FilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Builds one view per filter and marks the first as selected. */
    public void setAdapter(FilterAdapter adapter) {
        this.adapter = adapter;
        strip.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, strip);
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            strip.addView(item);
        }
        selectedIndex = 0;
        markSelected();
    }

    public void setCommonListener(OnFilterItemClickListener listener) {
        this.listener = listener;
    }

    /** A swipe: selects the next (true) or previous (false) filter; nothing at either end. */
    public void nextOneSelected(boolean next) {
        select(selectedIndex + (next ? 1 : -1));
    }

    /** Selects the filter with that id; nothing when there is none. */
    public void setItemSelectedById(int id) {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).id == id) {
                select(i);
                return;
            }
        }
    }

    /** Scrolls so the selected item sits in the middle of the strip (as far as the strip allows). */
    public void scrolltoCurrentItem() {
        post(new Runnable() {
            @Override
            public void run() {
                View item = strip.getChildAt(selectedIndex);
                if (item != null) {
                    smoothScrollTo(item.getLeft() - (getWidth() - item.getWidth()) / 2, 0);
                }
            }
        });
    }

    private void select(int position) {
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        boolean reselecting = position == selectedIndex;
        selectedIndex = position;
        markSelected();
        scrolltoCurrentItem();
        if (listener != null) {
            listener.onItemClicked(position, adapter.getItem(position), reselecting);
        }
    }

    private void markSelected() {
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setSelected(i == selectedIndex);
        }
    }
}
