/*
 * Player seek bar that carries a TimeAnchorView label above its thumb. The first draw measures the
 * bar's top offset within anchorParent and its own left margin. After that, every draw and
 * progress change repositions the label from the progress ratio, and play-info updates set the
 * label text to the current time. setAnchorView and setAnchorParent must be called before drawing.
 * anchorParent should be an ancestor of the bar, and the label must use margin layout params.
 */
package com.sina.sinavideotv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.sina.sinavideo.sdk.widgets.VDVideoPlaySeekBar;
import com.sina.sinavideo.util.TimeFormatter;
import com.sina.sinavideotv.R;

public class TimeProgressBar extends VDVideoPlaySeekBar {

    private TimeAnchorView anchorView;
    private View anchorParent;
    /**
     * -1 means not yet measured. onDraw recomputes whenever baseLeft is not positive, which
     * includes a left margin of 0.
     */
    private int baseLeft = -1;
    private int baseTop = -1;
    private int thumbWidth;
    /**
     * Scratch array reused for the offset walk, so onDraw allocates nothing.
     */
    private int[] location;

    public TimeProgressBar(Context context) {
        super(context);
        initThumb();
    }

    public TimeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initThumb();
    }

    private void initThumb() {
        location = new int[2];
        location[0] = -1;
        location[1] = -1;
        // The intrinsic width of the thumb drawable feeds the anchor position formula.
        thumbWidth = getResources().getDrawable(R.drawable.play_ctrl_sound_ball).getIntrinsicWidth();
    }

    public final void setAnchorView(TimeAnchorView anchorView) {
        this.anchorView = anchorView;
    }

    public final void setAnchorParent(View parent) {
        this.anchorParent = parent;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (baseLeft <= 0) {
            // 计算本View相对anchorParent的位置
            final int[] location = this.location;
            final View parent = anchorParent;
            location[0] = 0;
            location[1] = 0;
            // Walks up from this bar to anchorParent, summing each view's position minus its
            // scroll. If anchorParent is never reached, the walk stops where the parent is no
            // longer a View. A bar 10 pixels down inside a container 500 pixels down gives baseTop
            // 510.
            for (View view = this; view != parent; view = (View) view.getParent()) {
                location[0] += view.getLeft() - view.getScrollX();
                location[1] += view.getTop() - view.getScrollY();
                if (!(view.getParent() instanceof View)) {
                    break;
                }
            }
            baseTop = location[1];
            // The horizontal base comes from this bar's own left margin, not from the walk, and
            // requires MarginLayoutParams.
            baseLeft = ((ViewGroup.MarginLayoutParams) getLayoutParams()).leftMargin;
        }
        updateAnchorPosition();
    }

    @Override
    public final void onPlayInfoChanged(long currentTime, long totalTime) {
        if (anchorView != null) {
            // The label text is updated before the seek bar handles the new time.
            anchorView.setText(TimeFormatter.formatTime(currentTime));
        }
        super.onPlayInfoChanged(currentTime, totalTime);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        updateAnchorPosition();
    }

    private void updateAnchorPosition() {

        int max = getMax();
        // A non-positive max would make the ratio divide by zero or mean nothing, and without a
        // label there is nothing to move.
        if (max <= 0 || anchorView == null){
            return ;
        }

        int progress = getProgress();
        double rate = (double) progress / max;

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) anchorView.getLayoutParams();
        int width = getWidth();
        int anchorWidth = anchorView.getWidth();
        // The thumb travels width minus two thumb widths, and the anchor is centred on it. For
        // example, width 1000, thumbWidth 20, rate 0.5, baseLeft 40, anchorWidth 100: 480+40-50+20=490.
        lp.leftMargin = (int) ((width - thumbWidth * 2) * rate) + baseLeft - anchorWidth / 2 + thumbWidth;
        // Places the label's bottom edge on the bar's top: baseTop 510 and a 40-pixel label give
        // topMargin 470.
        lp.topMargin = baseTop - anchorView.getHeight();

        Log.i("test", "pro = " + progress + " , rate = " + rate + " , w = " + width + " , w2 = " + anchorWidth + " , lp.leftMargin = " + lp.leftMargin + " , mBaseLeft = " + baseLeft);
        // Setting the params again requests a layout, so the label moves to the new margins.
        anchorView.setLayoutParams(lp);
    }
}
