/*
 * Switches an image button between forward and backward seek icons depending on which way the
 * playback position last moved, driven by the shared PlayerController's position callbacks. It
 * adds itself as a listener both in its constructor and in attach, and detach removes it;
 * onPlayInfoChanged is ignored.
 */
package com.sina.sinavideo.sdk.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.sina.video.res.R;
import com.sina.sinavideo.sdk.VDVideoViewListeners;
import com.sina.sinavideo.sdk.PlayerController;

/**
 * 播放进度指示器
 */
public class VDVideoProgressIndicaterView extends ImageButton
    implements VDVideoViewListeners.ProgressListener, AttachableContainer {

    private long               lastPosition = 0;
    private Context            context;

    public VDVideoProgressIndicaterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray t = context
                .obtainStyledAttributes(attrs, new int[] {android.R.attr.background});
        if (t != null) {
            // The playbutton drawable is the default only when the layout sets no background.
            if (t.getResourceId(0, -1) == -1) {
                setBackgroundResource(R.drawable.playbutton);
            }
            t.recycle();
        } else {
            setBackgroundResource(R.drawable.playbutton);
        }
        PlayerController.getInstance().addListener(this);
    }

    @Override
    public final void onPlayInfoChanged(long position, long duration) {}

    @Override
    public final void onPositionChanged(long position, long duration) {
        // lastPosition starts at 0, so the first positive position shows the forward icon; an
        // unchanged position counts as backward, e.g. after 5000, a new position of 4000 or 5000
        // both show backward.
        if (lastPosition < position) {
            setBackgroundResource(R.drawable.play_ctrl_seek_forward);
        } else {
            setBackgroundResource(R.drawable.play_ctrl_seek_backward);
        }
        lastPosition = position;
    }

    @Override
    public final void attach() {
        PlayerController.getInstance().addListener(this);
    }

    @Override
    public final void detach() {
        PlayerController.getInstance().removeListener(this);
    }
}
