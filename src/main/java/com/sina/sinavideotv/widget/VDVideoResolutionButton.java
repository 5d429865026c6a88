/*
 * An ImageView that opens and closes the resolution menu and shows an icon for the current
 * resolution level 0 to 3. The menu is the VDVideoResolutionList found by id sdkResolutionMenu in
 * the hosting Activity. Gaining focus shows the menu and asks the controller to keep the controls
 * visible, and losing focus hides it. A click toggles the menu. Resolution events update the icon
 * while the view is attached.
 */
package com.sina.sinavideotv.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.sina.sinavideo.sdk.PlayerController;
import com.sina.sinavideo.sdk.VDVideoViewListeners;
import com.sina.sinavideo.sdk.utils.ResolutionUtils;
import com.sina.sinavideo.sdk.widgets.AttachableContainer;
import com.sina.sinavideo.util.Logger;
import com.sina.sinavideotv.R;

import java.util.List;

public class VDVideoResolutionButton extends ImageView implements VDVideoViewListeners.OnResolutionListener,
		AttachableContainer {
	/**
	 * Looked up lazily and cached once found. It stays null while the activity has no view with
	 * that id, and every use checks for null.
	 */
	private VDVideoResolutionList resolutionList;

	/**
	 * This constructor skips initClickListener, so a button built in code reacts to focus but not
	 * to clicks.
	 */
	public VDVideoResolutionButton(Context context) {
		super(context);
		initView();
	}

	public VDVideoResolutionButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		initClickListener();
		initView();
	}

	public VDVideoResolutionButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		initClickListener();
		initView();
	}

	private void initView() {
		setImageResource(R.drawable.tv_player_resolution_base);

		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.i("VDVideoResolutionButton", "onFocusChange hasFocus key = " + hasFocus);
                if (resolutionList == null) {
					// The cast requires the view's context to be the Activity itself; any other
					// context throws ClassCastException here.
					resolutionList = (VDVideoResolutionList) (((Activity) getContext()).findViewById(R.id.sdkResolutionMenu));
                }

				if (hasFocus) {
                    if (resolutionList != null) {
                        resolutionList.setVisibility(View.VISIBLE);
                    }

                    // Keeping the controls visible stops the bar from hiding, and the menu with
                    // it, while the button holds focus.
                    PlayerController.getInstance().setControlsVisible(true);
				} else {
                    if (resolutionList != null) {
                        resolutionList.setVisibility(View.GONE);
                    }
				}
			}
		});
	}

	private void initClickListener() {
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                if (resolutionList == null) {
					resolutionList = (VDVideoResolutionList) (((Activity) getContext()).findViewById(R.id.sdkResolutionMenu));
                }

                if (resolutionList != null) {
                    // This is a two-way toggle: GONE becomes VISIBLE, and VISIBLE or INVISIBLE
                    // becomes GONE.
                    if (resolutionList.getVisibility() == View.GONE) {
                        resolutionList.setVisibility(View.VISIBLE);
                    } else {
                        resolutionList.setVisibility(View.GONE);
                    }
                }
			}
		});
	}

	@Override
	public void onAttach() {
        PlayerController.getInstance().addListener(this);
	}

	@Override
	public void onDetach() {
		// Detaching hides the button itself as well as ending its subscription.
		setVisibility(View.GONE);
		PlayerController.getInstance().removeListener(this);
	}

	@Override
	public void onResolutionSelect(int curResolution) {
		// For example, 2 shows the super icon and 0 the base icon. Values outside 0 to 3 leave the
		// current icon unchanged.
		if(3 == curResolution){
            setImageResource(R.drawable.tv_player_resolution_3d);
        }else if (2 == curResolution) {
            setImageResource(R.drawable.tv_player_resolution_super);
        }else if (1 == curResolution) {
            setImageResource(R.drawable.tv_player_resolution_high);
        }else if (0 == curResolution) {
            setImageResource(R.drawable.tv_player_resolution_base);
        }
	}

	@Override
	public void setResolutionList(List<ResolutionUtils.Resolution> sets) {
	}

	@Override
	public void onResolutionHide() {
		// A resolution-hide event hides the button itself, not the menu.
		setVisibility(View.GONE);
	}

    /**
     * This only logs; returning the superclass result keeps the default key handling.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Logger.d("VDVideoResolutionButton", " onKeyUp keyCode = " + keyCode);
        return super.onKeyUp(keyCode, event);
    }
}
