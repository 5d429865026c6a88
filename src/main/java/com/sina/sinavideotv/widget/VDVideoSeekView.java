/*
 * An ImageView that shows a forward or backward icon on each seek event and hides it 500 ms after
 * the last event. It receives seek events only between onAttach and onDetach.
 */
package com.sina.sinavideotv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sina.sinavideo.sdk.PlayerController;
import com.sina.sinavideo.sdk.VDVideoViewListeners;
import com.sina.sinavideo.sdk.widgets.AttachableContainer;
import com.sina.sinavideotv.R;

public class VDVideoSeekView extends ImageView implements VDVideoViewListeners.OnSeekListener,
        AttachableContainer {

    private Context context;

    public VDVideoSeekView(Context context) {
        super(context);
        this.context = context;
        // Only this constructor sets a background; the attrs constructor leaves the one from
        // layout attributes.
        setBackgroundResource(R.drawable.playbutton);
    }

    public VDVideoSeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onAttach() {
        PlayerController.getInstance().addListener(this);
    }

    @Override
    public void onDetach() {
        PlayerController.getInstance()
                .removeListener(this);
    }

    private Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    @Override
    public void onSeek(boolean isBackward) {
         // Dropping the pending hide first restarts the timer. With seeks at 0 and 300 ms, the
         // icon hides at 800 ms instead of flickering off at 500.
         removeCallbacks(hideRunnable);
        setVisibility(View.VISIBLE);

        if (isBackward) {
            setImageResource(R.drawable.tv_player_backward_icon);
        } else {
            setImageResource(R.drawable.tv_player_forward_icon);
        }

        postDelayed(hideRunnable,500);
    }
}
