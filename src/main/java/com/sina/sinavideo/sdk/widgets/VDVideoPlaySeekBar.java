/*
 * Keeps a SeekBar in step with the shared PlayerController and turns user drags into seeks. attach
 * pushes the controller's current event into onPlayInfoChanged, then registers for progress
 * callbacks; these set the bar's max and progress and the stored position and duration. detach
 * unregisters. While the user drags, onProgressChanged seeks by fraction of the duration, and on
 * release onStopTrackingTouch seeks to the stored position, calls resume and start, and reports
 * the drag.
 */
package com.sina.sinavideo.sdk.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.sina.video.res.R;
import com.sina.sinavideo.sdk.VDVideoViewListeners;
import com.sina.sinavideo.sdk.PlayerController;
import com.sina.sinavideo.sdk.data.PlayerEvent;
import com.sina.sinavideo.sdk.utils.SdkLogger;

/**
 * 视频界面的播放时间进度条
 */
public class VDVideoPlaySeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener, VDVideoViewListeners.ProgressListener, AttachableContainer {

    /**
     * Last known position, written by both player callbacks and user drags; onStopTrackingTouch
     * seeks to it.
     */
    private long position;
    /**
     * Set only by onPlayInfoChanged; while it is zero, drags do not seek.
     */
    private long duration;

    public VDVideoPlaySeekBar(Context context) {
        super(context);
        setProgressDrawable(getResources().getDrawable(R.drawable.play_seekbar_background));
        setThumb(getResources().getDrawable(R.drawable.play_ctrl_sound_ball));
        setOnSeekBarChangeListener(this);
    }

    /**
     * The default progress and thumb drawables are applied only when the layout gives no
     * progressDrawable, so a layout-supplied progressDrawable also leaves the thumb as the layout
     * or theme sets it.
     */
    public VDVideoPlaySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray t = context
                .obtainStyledAttributes(attrs, new int[] {android.R.attr.progressDrawable});
        if (t != null) {
            if (t.getResourceId(0, -1) == -1) {
                setProgressDrawable(getResources().getDrawable(R.drawable.play_seekbar_background));
                setThumb(getResources().getDrawable(R.drawable.play_ctrl_sound_ball));
            }
            t.recycle();
        } else {
            setProgressDrawable(getResources().getDrawable(R.drawable.play_seekbar_background));
            setThumb(getResources().getDrawable(R.drawable.play_ctrl_sound_ball));
        }
        setOnSeekBarChangeListener(this);
    }

    @Override
    public final void attach() {
        PlayerController controller = PlayerController.getInstance();
        PlayerEvent event = controller.getCurrentEvent();
        // Seeding from the current event fills the bar at once instead of waiting for the next
        // callback; with no event yet, the bar keeps its values.
        if (event != null) {
            onPlayInfoChanged(event.currentTime, event.totalTime);
        }
        controller.addListener(this);
    }

    @Override
    public final void detach() {
        PlayerController controller = PlayerController.getInstance();
        controller.removeListener(this);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        PlayerController controller = PlayerController.getInstance();
        // Seeks to the last dragged value, or to the last position from onPlayInfoChanged or
        // onPositionChanged.
        controller.seekTo(position);
        controller.resume();
        controller.start();
        SdkLogger.getInstance().reportDrag();
    }

    @Override
    public void onPlayInfoChanged(long position, long duration) {
        this.duration = duration;
        this.position = position;
        // Max and progress take the player's own units, so progress divided by max is the played
        // fraction.
        setMax((int) duration);
        setProgress((int) position);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls from the player also arrive here with fromUser false; seeking only on
        // user drags avoids a loop. Before the duration is known there is nothing to seek in.
        if (fromUser && duration > 0) {
            position = progress;
            // Example: progress 30000 with duration 120000 seeks to fraction 0.25; the float cast
            // keeps the division from truncating to zero.
            PlayerController.getInstance().seekToFraction((float) progress / duration);
        }
    }

    @Override
    public final void onPositionChanged(long position, long duration) {
        // The stored position follows, so a tap on the thumb seeks where the bar shows.
        this.position = position;
        setProgress((int) position);
    }

}
