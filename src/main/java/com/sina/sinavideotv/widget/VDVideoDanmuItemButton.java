/*
 * One option button of the danmu switch menu, set by the danmu_switch attribute to 1 for the "on"
 * option or 2 for "off". init marks the option with the select icon when it matches the saved
 * state. Focusing it shows its parent menu and the player controls. Pressing ENTER or DPAD_CENTER
 * stores the option's value in shared preferences and marks the button selected. It then notifies
 * the click listener, the switch listener, analytics and the PlayerController, in that order.
 */
package com.sina.sinavideotv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sina.sinavideo.sdk.PlayerController;
import com.sina.sinavideo.util.Logger;
import com.sina.sinavideotv.AnalyticsEvents;
import com.sina.sinavideotv.AttrIds;
import com.sina.sinavideotv.R;
import com.sina.sinavideotv.danmu.DanmuSettings;

public class VDVideoDanmuItemButton extends Button {

	/**
	 * -1 means no option. Only the two-argument constructor reads the attribute, so buttons built
	 * with the other constructors show no marker and save false when pressed.
	 */
	private int mSwitch = -1;
	private VDVideoDanmuButton danmuButton;
	private OnClickListener clickListener;
	private SwitchListener switchListener;

	public VDVideoDanmuItemButton(Context context) {
		super(context);
		init();
	}

	public VDVideoDanmuItemButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		final TypedArray a = context.obtainStyledAttributes(attrs,
				AttrIds.Styleable.DanmuSwitch);
		if (a != null) {
			for (int i = 0; i < a.getIndexCount(); ++i) {
				int attr = a.getIndex(i);
				switch (attr) {
				// A danmu_switch value of -1 counts as absent and leaves
				// mSwitch unchanged.
				case AttrIds.Styleable.DanmuSwitch_danmu_switch:
					int value = a.getInt(i, -1);
					if (value != -1)
						mSwitch = value;
					break;
				}// end switch
			}// end for
			a.recycle();
		}
		// init runs after the attribute is read, so the marker reflects mSwitch.
		init();
	}

	public VDVideoDanmuItemButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public final void setSwitchListener(SwitchListener switchListener) {
		this.switchListener = switchListener;
	}

	public interface SwitchListener {
		public void onSwitchChanged(boolean isOpen);
	}

	private void init() {
		boolean open = DanmuSettings.isDanmuEnabled(getContext());
		Logger.d("VDVideoDanmuItemButton", " init open = " + open + " , mSwitch = " + mSwitch);
		// Option 1 is marked when danmu is on, and option 2 when it is off. Any other value sets
		// no right-hand drawable.
		if (mSwitch == 1) {
			if (!open) {
				setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getResources().getDrawable(
								R.drawable.tv_player_item_unselect), null);
			} else {
				setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getResources().getDrawable(
								R.drawable.tv_player_item_select), null);
			}
		} else if (mSwitch == 2) {
			if (open) {
				setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getResources().getDrawable(
								R.drawable.tv_player_item_unselect), null);
			} else {
				setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getResources().getDrawable(
								R.drawable.tv_player_item_select), null);
			}
		}
		setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// On gaining focus, the parent menu is made visible and the player controls
					// stay shown.
					VDVideoDanmuItemButton.this.requestFocus();
					final ViewGroup parent = (ViewGroup) VDVideoDanmuItemButton.this.getParent();
					parent.setVisibility(View.VISIBLE);
					PlayerController.getInstance().setControlsVisible(true);
				}
				Log.i("VDVideoResolutionItemButton", "onFocusChange hasFocus = "
						+ hasFocus + " , id : "+VDVideoDanmuItemButton.this.getId());
			}
		});
	}

	public final void setDanmuButton(VDVideoDanmuButton danmuButton) {
		this.danmuButton = danmuButton;
	}

	public final void setClickListener(View.OnClickListener l) {
		this.clickListener = l;
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			Logger.d("VDVideoDanmuItemButton", " onKeyUp mSwitch = " + mSwitch);
			Context context = getContext();
			// Only option 1 turns danmu on; 2 and -1 both save false.
			boolean open = mSwitch == 1;
			if (context != null) {
				// 保存弹幕开关状态
				Log.i("danmu", "setDanmuSwitch open = " + open);
				// commit writes synchronously, so the value is stored before the listeners below
				// run.
				context.getSharedPreferences("danmu_switch", Context.MODE_PRIVATE).edit()
						.putBoolean("key_danmu_switch", open).commit();
			}
			// The pressed option takes the select marker.
			setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getResources().getDrawable(R.drawable.tv_player_item_select),
					null);
			if (clickListener != null) {
				clickListener.onClick(this);
			}
			if (switchListener != null) {
				// Listeners receive the same boolean that was saved.
				switchListener.onSwitchChanged(mSwitch == 1);
			}
			AnalyticsEvents.trackDanmuSwitch(getContext(), mSwitch == 1);
			PlayerController.getInstance().onDanmuSwitchChanged();
			// The key is consumed, so super never sees ENTER or DPAD_CENTER releases.
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

}
