/*
 * Builds a vertical, centred, clickable button from two child views made in code: a 32 dp square
 * icon above a small label. setData fills both from resource ids. The label colour switches
 * between grey and the highlight only in setSelected, so it follows the selected state.
 */
package com.brinedor.fotoproedit.activity.adjust;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One adjustment button: an icon above a label. The selected item shows its label in the
 * accent colour.
 */
public class AdjustButtomItemView extends LinearLayout {

    private static final int LABEL_COLOR = 0xFFDDDDDD;
    private static final int SELECTED_LABEL_COLOR = 0xFFFFB300;

    private final ImageView iconView;
    private final TextView labelView;

    public AdjustButtomItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);

        // Sizes are in dp and become pixels through the screen density, e.g. density 3 gives a 96
        // px icon and a 12 px gap above the label.
        float density = context.getResources().getDisplayMetrics().density;
        iconView = new ImageView(context);
        int iconSize = (int) (32 * density);
        addView(iconView, new LayoutParams(iconSize, iconSize));

        labelView = new TextView(context);
        labelView.setTextSize(11);
        labelView.setTextColor(LABEL_COLOR);
        labelView.setGravity(Gravity.CENTER);
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = (int) (4 * density);
        addView(labelView, labelParams);
    }

    public void setData(int drawableRes, int stringRes) {
        iconView.setImageResource(drawableRes);
        labelView.setText(stringRes);
    }

    public CharSequence getText() {
        return labelView.getText();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The label colour is set after the base call, so the view's selected state and the colour
        // change together.
        labelView.setTextColor(selected ? SELECTED_LABEL_COLOR : LABEL_COLOR);
    }
}
