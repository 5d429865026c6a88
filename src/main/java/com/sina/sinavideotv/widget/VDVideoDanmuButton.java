/*
 * Player-control button for the danmu switch. Its icon reflects the saved setting at construction.
 * Gaining focus shows the switch layout found in the hosting Activity and keeps the player
 * controls visible; losing focus hides that layout. Releasing the up key moves focus to the view
 * named by nextFocusUpId.
 */
package com.sina.sinavideotv.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sina.sinavideo.sdk.PlayerController;
import com.sina.sinavideo.sdk.widgets.AttachableContainer;
import com.sina.sinavideo.util.Logger;
import com.sina.sinavideotv.R;
import com.sina.sinavideotv.danmu.DanmuSettings;

public class VDVideoDanmuButton extends ImageView implements
		AttachableContainer {

	private VDVideoDanmuSwitchLayout switchLayout;

	public VDVideoDanmuButton(Context context) {
		super(context);
		init();
	}

	public VDVideoDanmuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VDVideoDanmuButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The setting is read once here; later changes appear only through setDanmuIcon.
		boolean isOpen = DanmuSettings.isDanmuEnabled(getContext());
		setDanmuIcon(isOpen);
		setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.i("VDVideoResolutionButton", "onFocusChange hasFocus = "
						+ hasFocus);
				if (switchLayout == null) {
					// Looked up lazily on the first focus change, which requires the context to be
					// an Activity whose layout contains danmu_switch_layout. The layout is then
					// given a reference to this button.
					switchLayout = (VDVideoDanmuSwitchLayout) ((Activity) VDVideoDanmuButton.this
							.getContext())
							.findViewById(R.id.danmu_switch_layout);
					switchLayout.setDanmuButton(VDVideoDanmuButton.this);
				}
				if (hasFocus) {
					if (switchLayout != null) {
						switchLayout.setVisibility(View.VISIBLE);
					}
					// Showing the switch also keeps the player controls on screen.
					PlayerController.getInstance().setControlsVisible(true);
				} else {
					if (switchLayout != null) {
						switchLayout.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	@Override
	public final void attach() {
	}

	@Override
	public final void detach() {
		// Detaching hides the button, while attach leaves its visibility as it is.
		setVisibility(View.GONE);
	}

	public final void setDanmuIcon(boolean isOpen) {
		if (isOpen) {
			setImageResource(R.drawable.tv_player_danmu_open);
		} else {
			setImageResource(R.drawable.tv_player_danmu_close);
		}
	}
	
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        Logger.d("VDVideoResolutionButton", " onKeyUp keyCode = " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Logger.d("VDVideoResolutionButton", " onKeyUp KEYCODE_DPAD_UP 111111111");
            // The up target is searched only within the direct parent, so an id outside it is not
            // found and focus stays put. The key still goes to super afterwards.
            int nextFocusUp = getNextFocusUpId();
            View upNextFocusedView = ((ViewGroup) getParent()).findViewById(nextFocusUp);
            if (upNextFocusedView != null) {
                Logger.d("VDVideoResolutionButton", " onKeyUp KEYCODE_DPAD_UP");
                upNextFocusedView.requestFocus();
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
