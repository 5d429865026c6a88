/*
 * A menu of four VDVideoResolutionItemButtons tagged with levels 3, 2, 1 and 0. setResolutionList
 * shows only the levels on offer and wires their click and focus listeners. onResolutionSelect
 * marks the player's current level. Clicking another item moves the mark, has the controller
 * switch level and video path, stores player type 1, notifies the ResolutionSelectListener and
 * closes the menu. The menu also closes on detach, on a resolution-hide event and when the control
 * bar hides. Focusing an item can show a toast when setShowToast(true) was called.
 */
package com.sina.sinavideotv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sina.sinavideo.sdk.PlayerController;
import com.sina.sinavideo.sdk.VDVideoViewListeners;
import com.sina.sinavideo.sdk.data.PlayerEvent;
import com.sina.sinavideo.sdk.utils.DecodingSettings;
import com.sina.sinavideo.sdk.utils.ResolutionUtils;
import com.sina.sinavideo.sdk.widgets.AttachableContainer;
import com.sina.sinavideotv.R;

import java.util.List;

public class VDVideoResolutionList extends LinearLayout implements VDVideoViewListeners.OnResolutionListener,
		VDVideoViewListeners.OnControlBarListener, AttachableContainer {
	String logTag = "VDVideoResolutionList";
	/**
	 * Only the click handler writes this; onResolutionSelect does not update it.
	 */
	private int currentResolution;

	private VDVideoResolutionItemButton btn3d, btnSuper, btnHigh, btnLow;
	/**
	 * onResolutionSelect must set this with a level from 0 to 3 before the first click, since the
	 * click handler dereferences it.
	 */
	private Button selectedButton;
	private ResolutionSelectListener resolutionSelectListener;
    private boolean showToast = false;
    private View toastView;

	/**
	 * This constructor registers nothing, so such a menu gets resolution events only after
	 * onAttach and never gets control-bar events.
	 */
	public VDVideoResolutionList(Context context) {
		super(context);
	}

	public VDVideoResolutionList(Context context, AttributeSet attrs) {
		super(context, attrs);

		PlayerController controller = PlayerController.getInstance();
		controller.addListener((VDVideoViewListeners.OnResolutionListener) this);
		controller.addListener((VDVideoViewListeners.OnControlBarListener) this);
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        btn3d = findViewById(R.id.btn_resolution_3d);
        btnSuper = findViewById(R.id.btn_resolution_super);
        btnHigh = findViewById(R.id.btn_resolution_high);
        btnLow = findViewById(R.id.btn_resolution_low);
        // The click handler reads these tags back as Integer. They use the same numbers as
        // Resolution.type and onResolutionSelect.
        btn3d.setTag(Integer.valueOf(3));
        btnSuper.setTag(Integer.valueOf(2));
        btnHigh.setTag(Integer.valueOf(1));
        btnLow.setTag(Integer.valueOf(0));

        // All items start hidden until setResolutionList shows the offered ones.
        btn3d.setVisibility(GONE);
        btnSuper.setVisibility(GONE);
        btnHigh.setVisibility(GONE);
        btnLow.setVisibility(GONE);
    }

    public final void setShowToast(boolean show) {
        this.showToast = show;
    }

	@Override
	public void onAttach() {
		PlayerController controller = PlayerController.getInstance();
		controller.removeListener(this);
		// Only the resolution listener is added back here, not the control-bar listener.
		controller.addListener((VDVideoViewListeners.OnResolutionListener) this);
	}

	@Override
	public void onDetach() {
        setVisibility(GONE);
	}

	public final void setResolutionSelectListener(
			ResolutionSelectListener listener) {
		this.resolutionSelectListener = listener;
	}

    private View.OnFocusChangeListener focusToastListener = new OnFocusChangeListener() {
        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            // A toast appears only on focus gain with showToast set. The inflated view is created
            // once and reused for every toast.
            if (hasFocus) {
                if (showToast) {
                    if (toastView == null) {
                        toastView = LayoutInflater.from(getContext()).inflate(R.layout.tv_player_resolution_toast_layout, null);
                    }

                    Toast toast = new Toast(getContext());
                    toast.setView(toastView);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
    };

	private View.OnClickListener resolutionClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(logTag, "mOnResolutionSelectListener --> ");
			// Clicking the item already marked does nothing, and the menu stays open.
			if (v == selectedButton) {
				return;
			} else {
				// Example: marked btnHigh (1), click btnSuper (tag 2). btnHigh loses its mark and
				// btnSuper gains it. The controller switches to level 2 with getVideoPath(2), and
				// the listener receives 2.
				selectedButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.tv_player_item_unselect), null);
                Integer resolution = (Integer) v.getTag();
				// A click on a view without a tag removes the old mark, selects nothing and still
				// closes the menu.
				if (resolution != null) {
					Log.i(logTag,
							"mOnResolutionSelectListener --> ");
					selectedButton = (Button) v;
					selectedButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.tv_player_item_select), null);

					PlayerController controller = PlayerController.getInstance();
					// The controller is driven in this order: prepare the switch, set the level,
					// then set the path for that same level.
					controller.prepareResolutionSwitch();
					PlayerEvent videoInfo = controller
							.getPlayerEvent();
					currentResolution = resolution;
					Log.i(logTag,
							"mOnResolutionSelectListener --> mCurResolution = "
									+ currentResolution);
					controller
							.setCurrentResolution(currentResolution);
					controller
							.setVideoPath(videoInfo.getVideoPath(currentResolution));
					Log.i(logTag,
							"mOnResolutionSelectListener --> setVideoPath = "
									+ videoInfo.getVideoPath(currentResolution));
                    // Player type 1 is stored for this context on every accepted switch.
                    DecodingSettings.setPlayerType(getContext(), 1);

					if (resolutionSelectListener != null) {
						resolutionSelectListener
								.onResolutionSelected(resolution);
					}
				}

                setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onResolutionSelect(int curResolution) {
		Log.i(logTag, "onResolutionSelect -> " + curResolution);
		// Each branch marks the new button without unmarking the earlier selectedButton. Values
		// outside 0 to 3 change nothing.
		if(curResolution == 3){
            selectedButton = btn3d;
            selectedButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.tv_player_item_select), null);
        }else if(curResolution == 2){
            selectedButton = btnSuper;
            selectedButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.tv_player_item_select), null);
        }else if(curResolution == 1){
            selectedButton = btnHigh;
            selectedButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.tv_player_item_select), null);
        }else if(curResolution == 0){
            selectedButton = btnLow;
            selectedButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.tv_player_item_select), null);
        }
	}

	@Override
	public void setResolutionList(List<ResolutionUtils.Resolution> sets) {
		Log.i(logTag, "setResolutionList --> " + sets);
		// A null list leaves every item as it is, while an empty list hides all four. Unknown
		// types are skipped, and a repeated type just sets the same listeners again.
		if (sets != null) {
			btn3d.setVisibility(GONE);
			btnSuper.setVisibility(GONE);
			btnHigh.setVisibility(GONE);
			btnLow.setVisibility(GONE);
			
			for (ResolutionUtils.Resolution resolution : sets) {
				if (resolution.type == 3) {
					btn3d.setVisibility(View.VISIBLE);
					btn3d.setOnClickListener(resolutionClickListener);
                    btn3d.setFocusListener(focusToastListener);
				} else if (resolution.type == 2) {
					btnSuper.setVisibility(View.VISIBLE);
					btnSuper.setOnClickListener(resolutionClickListener);
                    btnSuper.setFocusListener(focusToastListener);
				} else if (resolution.type == 1) {
					btnHigh.setVisibility(View.VISIBLE);
					btnHigh.setOnClickListener(resolutionClickListener);
                    btnHigh.setFocusListener(focusToastListener);
				} else if (resolution.type == 0) {
					btnLow.setVisibility(View.VISIBLE);
					btnLow.setOnClickListener(resolutionClickListener);
                    btnLow.setFocusListener(focusToastListener);
				}
			}
		}
	}

	@Override
	public void onResolutionHide() {
        setVisibility(View.GONE);
	}

	@Override
	public void onControlBarHidden() {
        // The menu closes together with the player's control bar.
        setVisibility(View.GONE);
	}

	public static interface ResolutionSelectListener {
		public void onResolutionSelected(int newResolution);
	}

	@Override
	public void onControlBarShown() {
	}

	@Override
	public void onControlBarToggle(boolean show) {
	}

	@Override
	public void onControlBarHideDelay(long time) {
	}

	@Override
	public void onControlBarReset() {
	}

    /**
     * Only levels 2 and 3 are hidden. A later setResolutionList call shows them again if they are
     * offered.
     */
    public final void hideTopButtons() {
        btnSuper.setVisibility(GONE);
        btn3d.setVisibility(GONE);
    }
}
