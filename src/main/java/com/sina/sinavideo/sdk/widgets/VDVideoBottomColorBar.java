/*
 * Draws a SeekBar whose progress and max live in this class instead of the platform fields, with a
 * filled blue rectangle painted over the bar in proportion to progress/max. Time updates from
 * PlayerController arrive through onPlayInfoChanged or onPositionChanged, which store the total
 * time as max and the current time as progress and then request a redraw. register seeds the bar
 * from the controller's current event, when there is one, before subscribing, so the right
 * position shows at once.
 */
package com.sina.sinavideo.sdk.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.sina.sinavideo.sdk.PlayerController;
import com.sina.sinavideo.sdk.VDVideoViewListeners;
import com.sina.sinavideo.sdk.data.PlayerEvent;

public class VDVideoBottomColorBar extends SeekBar implements VDVideoViewListeners.ProgressListener, AttachableContainer {

    /**
     * Backing values for the overridden getters and setters; max starts at 1, so a bar drawn
     * before any update divides by a non-zero value.
     */
    private int progress = 0;
    private int max = 1;
    private Rect bounds = new Rect();
    private Paint paint = new Paint();

    public VDVideoBottomColorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;

        postInvalidate();
    }

    @Override
    public int getMax() {
        return max;
    }

    /**
     * This does not invalidate. A new max is only seen on the next setProgress, which is why
     * onPlayInfoChanged sets max first.
     */
    @Override
    public void setMax(int max) {
        this.max = max;
    }

    @Override
    public void register() {
        PlayerController controller = PlayerController.getInstance();
        PlayerEvent event = controller.getCurrentEvent();
        if (null != event) {
            onPlayInfoChanged(event.currentTime, event.totalTime);
        }
        controller.addListener(this);
    }

    @Override
    public void unregister() {
        PlayerController.getInstance().removeListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With max 0 only the stock bar is drawn, and no width is computed from it.
        if (max == 0)
            return;
        // Float math keeps progress times width from overflowing int; for example progress 30000,
        // max 120000 and width 400 px fill 30000*400/120000 = 100 px.
        int progressWidth = (int) ((float) progress * getMeasuredWidth() / max);

        paint.setColor(Color.parseColor("#0078db"));
        paint.setStyle(Paint.Style.FILL);
        bounds.set(0, 0, progressWidth, getMeasuredHeight());
        canvas.drawRect(bounds, paint);
    }

    @Override
    public void onPlayInfoChanged(long currentTime, long totalTime) {
        // Both times are narrowed from long to int before being stored.
        this.setMax((int) totalTime);
        this.setProgress((int) currentTime);
    }

    @Override
    public void onPositionChanged(long currentTime, long totalTime) {
        // Position ticks are handled exactly like a play-info change.
        this.onPlayInfoChanged(currentTime, totalTime);
    }
}
