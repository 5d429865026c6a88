/*
 * An ImageButton that shows or hides itself from the player singleton's playInfo.playState, with
 * state 0 meaning hidden. The attrs constructor reads the stopped and playing backgrounds from the
 * playBG and pauseBG attributes. onAttach syncs with the current state first and then subscribes
 * to play-state and description events. onDetach unsubscribes.
 */
package com.sina.sinavideotv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.sina.sinavideo.sdk.PlayerController;
import com.sina.sinavideo.sdk.VDVideoViewListeners;
import com.sina.sinavideo.sdk.data.PlayerEvent;
import com.sina.sinavideo.sdk.widgets.AttachableContainer;
import com.sina.sinavideotv.R;

public class VDVideoPlayStateView extends ImageButton implements VDVideoViewListeners.OnPlayStateListener,
		VDVideoViewListeners.DescriptionListener, AttachableContainer {
	private Context context;
	/**
	 * In the attrs constructor these stay 0 when their attribute is absent, and
	 * setBackgroundResource(0) then removes the background.
	 */
	private int stoppedResId; 
	private int playingResId;
	
	
	public VDVideoPlayStateView(Context context) {
		super(context);
		this.context = context;
		// Both states show the background set here.
		stoppedResId = playingResId = R.drawable.playbutton;
		setBackgroundResource(R.drawable.playbutton);
	}

	public VDVideoPlayStateView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
				R.styleable.VDVideoPlayStateView);
		if (styledAttrs != null) {
			for (int i = 0; i < styledAttrs.getIndexCount(); i++) {
				int index = styledAttrs.getIndex(i);
				switch (index) {
					case R.styleable.VDVideoPlayStateView_playBG:
						// -1 is the fallback for a missing or non-resource value, which keeps the
						// field's earlier value.
						int stoppedId = styledAttrs.getResourceId(i, -1);
						if (stoppedId != -1) {
							stoppedResId = stoppedId;
						}
						break;
					case R.styleable.VDVideoPlayStateView_pauseBG:
						int playingId = styledAttrs.getResourceId(i, -1);
						if (playingId != -1) {
							playingResId = playingId;
						}
						break;
				}
			}
			// The TypedArray goes back to the framework's pool and must not be read after this.
			styledAttrs.recycle();
		}
		
		// The cast picks the DescriptionListener overload only, so play-state callbacks arrive
		// only after onAttach.
		PlayerController.getInstance().addListener((VDVideoViewListeners.DescriptionListener) this);
	}

	@Override
	public void onPlayStateChanged() {
		Log.i("VDVideoPlayStateView", "onPlayStateChanged ");
		// This callback can only hide the view; it becomes visible again only through
		// onPlayStateRefresh.
		if (PlayerController.getInstance().playInfo.playState == 0) {
			Log.i("VDVideoPlayStateView", "onPlayStateChanged xxxxxxx ");
			setVisibility(View.GONE);
		} else {
			Log.i("VDVideoPlayStateView", "onPlayStateChanged yyyyyyyyy ");
		}
	}

	@Override
	public void onAttach() {
		// Running the check before subscribing makes the view match the current state at once,
		// without waiting for the next event.
		onPlayStateChanged();
		
		// Each cast selects the addListener overload for one interface, so both registrations are
		// needed to get both kinds of callback.
		PlayerController.getInstance().addListener((VDVideoViewListeners.DescriptionListener) this);
		PlayerController.getInstance().addListener((VDVideoViewListeners.OnPlayStateListener) this);
	}

	@Override
	public void onDetach() {
		PlayerController.getInstance().removeListener(this);
	}

	@Override
	public void onPlayStateRefresh() {
		// For example, state 0 sets stoppedResId and GONE; any other value, such as 1, sets
		// playingResId and VISIBLE.
		if(PlayerController.getInstance().playInfo.playState == 0){
			setBackgroundResource(stoppedResId);
			setVisibility(View.GONE);
		}else{
			setBackgroundResource(playingResId);
			setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onVideoInfo(PlayerEvent event) {

	}

}
