/*
 * Shows the current lighting level as a bold, whole-number percent. register subscribes to
 * PlayerController and immediately shows getLightingPercent, so the text is right before the first
 * change event; every onLightingChanged then rewrites it.
 */
package com.sina.sinavideo.sdk.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sina.sinavideo.sdk.PlayerController;
import com.sina.sinavideo.sdk.VDVideoViewListeners;
import com.sina.sinavideo.sdk.utils.VDLog;

public class VDVideoLightingPercentView extends TextView implements VDVideoViewListeners.LightingListener, AttachableContainer {

    public VDVideoLightingPercentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Each default applies only when the layout omits that attribute. An explicit white
        // textColor also reads as -1, but the fallback sets white again, so the result is the
        // same.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.textSize, android.R.attr.textColor });

        if (a != null) {
            float textSize = a.getDimension(0, -1);
            int color = a.getColor(1, -1);
            if (textSize == -1) {
                // The single-argument setTextSize takes scaled pixels.
                this.setTextSize(20);
            }
            if (color == -1) {
                this.setTextColor(Color.WHITE);
            }
            a.recycle();
        }

        this.getPaint().setFakeBoldText(true);

    }

    @Override
    public void register() {
        PlayerController.getInstance().addListener(this);

        showPercent(PlayerController.getInstance().getLightingPercent());
    }

    @Override
    public void unregister() {
        PlayerController.getInstance().removeListener(this);
    }

    @Override
    public void onLightingChanged(float currentPercent) {
        showPercent(currentPercent);
    }

    private void showPercent(float percent) {
        VDLog.d("TAG", "curr:" + percent);

        // Expects a fraction from 0 to 1 and rounds to a whole number: 0.456 becomes 45.6 and is
        // shown as "46%".
        setText(String.format("%.0f%%", percent * 100));

    }
}
