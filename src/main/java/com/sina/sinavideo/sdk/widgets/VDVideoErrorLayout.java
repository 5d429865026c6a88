package com.sina.sinavideo.sdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.sina.sinavideo.coreplayer.splayer.MediaPlayer;
import com.sina.sinavideo.sdk.PlayerController;
import com.sina.sinavideo.sdk.VDVideoViewListeners;
import com.sina.video.res.R;

/**
 * An error overlay with a replay button. It shows itself on any player error.
 */
public class VDVideoErrorLayout extends RelativeLayout implements MediaPlayer.OnVideoOpenedListener, VDVideoViewListeners.ErrorListener,AttachableContainer {
	private Context context = null;
	private View replayButton;
	/**
	 * Replays the current event, then hides the overlay until the next error.
	 */
	private View.OnClickListener replayClickListener = new OnClickListener() {
        public void onClick(View v) {
            PlayerController controller = PlayerController.getInstance();
            controller.play(controller.getCurrentEvent());
            setVisibility(View.GONE);
        }
    };
    
	public VDVideoErrorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public VDVideoErrorLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Inflates the error layout into this view, which must contain R.id.btn_replay. It also adds
	 * the listener here, so errors are received from construction on.
	 */
	private void init(Context context) {
		this.context = context;
		this.addView(LayoutInflater.from(context).inflate(R.layout.video_play_error_layout, null));
		replayButton = findViewById(R.id.btn_replay);
		PlayerController.getInstance().addListener(this);
	    replayButton.setOnClickListener(replayClickListener);
	}

	public void onVideoOpened(MediaPlayer player) {	
	}

	public boolean onError(int what, int extra) {
		this.setVisibility(View.VISIBLE);
		return false;
	}

	/**
	 * Leaving the window (its screen is destroyed) removes the listener; coming back adds it again.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		PlayerController.getInstance().addListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		PlayerController.getInstance().removeListener(this);
		super.onDetachedFromWindow();
	}

	/**
	 * There is nothing to attach or detach with the layer, because the listener is added in the
	 * constructor and kept while the view is in a window.
	 */
	@Override
	public void register() {
	}

	@Override
	public void unregister() {	
	}

}
