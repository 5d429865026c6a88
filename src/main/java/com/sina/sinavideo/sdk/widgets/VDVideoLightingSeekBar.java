/*
 * Acts as its own change listener and turns every progress change into progress/max, which it
 * passes to PlayerController.setLightingPercent. It also subscribes as a lighting listener, but
 * onLightingChanged is empty, so changes reported by the controller do not move the bar. register
 * and unregister only add and remove that subscription.
 */
package com.sina.sinavideo.sdk.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.sina.sinavideo.sdk.PlayerController;
import com.sina.sinavideo.sdk.VDVideoViewListeners;
import com.sina.sinavideo.core.v2.customUI.VDVerticalSeekBar;
import com.sina.video.res.R;

/**
 * A vertical seek bar with default track and thumb drawables. Moving it sets the lighting percent.
 */
public class VDVideoLightingSeekBar extends VDVerticalSeekBar implements
    SeekBar.OnSeekBarChangeListener, VDVideoViewListeners.LightingListener, AttachableContainer {

    private Context context = null;

    public VDVideoLightingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads progressDrawable and thumb; each bundled default is set only when the layout gives
        // no drawable for it.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
            android.R.attr.progressDrawable,android.R.attr.thumb
        });

        if (a != null) {
            Drawable progressDrawable = a.getDrawable(0);
            if (progressDrawable == null) {
                this.setProgressDrawable(context.getResources().getDrawable(
                        R.drawable.play_soundseekbar_background));
            }
        } else {
            this.setProgressDrawable(context.getResources().getDrawable(
                    R.drawable.play_soundseekbar_background));
        }

        if (a != null) {
            Drawable thumb = a.getDrawable(1);
            if (thumb == null) {
                this.setThumb(context.getResources().getDrawable(
                        R.drawable.play_ctrl_sound_ball));
            }
        } else {
            this.setThumb(context.getResources().getDrawable(
                    R.drawable.play_ctrl_sound_ball));
        }

        if (a != null) {
            // Recycled once, after both reads, because both checks use the same array.
            a.recycle();
        }
        this.context = context;
        this.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Runs for programmatic changes too, since fromUser is not checked. The float cast avoids
        // integer division: progress 40 of max 100 gives 0.4, where int division would give 0 for
        // any value below max.
        PlayerController.getInstance().setLightingPercent((float) progress / getMax());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onLightingChanged(float currentPercent) {
    }

    @Override
    public void register() {
        PlayerController.getInstance().addListener(this);
    }

    @Override
    public void unregister() {
        PlayerController.getInstance().removeListener(this);
    }
}
