// Stand-in for com.wantu.view.ShareScrollView from the maker's view library, which is not
// published: a horizontal strip with one button for each share target the library offers
// beyond the screen's own buttons.
package com.wantu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import unnamed.ShareCallback;

/**
 * A tap on a target calls the callback with that target's key and a null value.
 */
public class ShareScrollView extends HorizontalScrollView {

    private static final String[] KEYS = {"SHARE_QQ", "SHARE_WECHAT", "SHARE_TIMELINE", "SHARE_TUMBLR", "SHARE_TALK"};
    private static final String[] LABELS = {"QQ", "WeChat", "Moments", "Tumblr", "KakaoTalk"};

    private ShareCallback callback;

    public ShareScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < KEYS.length; i++) {
            final String key = KEYS[i];
            Button button = new Button(context);
            button.setText(LABELS[i]);
            button.setTag(key);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onShareAction(key, null);
                    }
                }
            });
            strip.addView(button);
        }
        addView(strip);
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }
}
