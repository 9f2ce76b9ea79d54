/*
 * Turns a list of filter items into square, centred text views for a selection strip.
 * FilterListView asks for one view per item with a null convertView and adds it to its horizontal
 * LinearLayout. It then marks the chosen item with setSelected, and the background selector gives
 * that item its selected look.
 */
package com.brinedor.starcamera.camera.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.tiffany.palette.R;

import java.util.List;

import unnamed.FilterItem;

/**
 * One square per filter with its name. The square's background is a selector, so
 * View.setSelected gives the selected look.
 */
public class FilterAdapter extends BaseAdapter {
    private final Context context;
    private final List<FilterItem> items;

    public FilterAdapter(Context context, List<FilterItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FilterItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's own id, not its position, so a lookup by filter id matches this
        // value.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        // A recycled view is reused only when it is a TextView; null or any other view gets a new
        // square built below.
        if (convertView instanceof TextView) {
            view = (TextView) convertView;
        } else {
            int size = context.getResources().getDimensionPixelSize(R.dimen.filter_item_size);
            int margin = context.getResources().getDimensionPixelSize(R.dimen.filter_item_margin);
            view = new TextView(context);
            // The LinearLayout params suit the strip's LinearLayout. With a margin on all four
            // sides each item takes size plus twice the margin along the strip, e.g. size 60 and
            // margin 4 take 68 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            view.setLayoutParams(params);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundResource(R.drawable.filter_item_bg);
            view.setTextColor(context.getResources().getColor(R.color.filter_item_text));
            view.setTextSize(12);
        }
        // The name is set on every call, so a reused view never keeps an earlier filter's text.
        view.setText(items.get(position).name);
        return view;
    }
}
