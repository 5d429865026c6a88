/*
 * A resolution menu item for remote-control use. The Enter and D-pad center keys run the stored
 * click listener and then tell the controller the item was confirmed. Gaining focus shows the
 * parent group and keeps the player controls visible. Every focus change is then passed to an
 * optional extra listener set through setFocusListener.
 */
package com.sina.sinavideotv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sina.sinavideo.sdk.PlayerController;
import com.sina.sinavideo.util.Logger;

public class VDVideoResolutionItemButton extends Button {
	/**
	 * Kept so onKeyUp can call it directly; it is filled only through the setOnClickListener
	 * override.
	 */
	private View.OnClickListener clickListener;
	private View.OnFocusChangeListener focusListener;

	public VDVideoResolutionItemButton(Context context) {
		super(context);
        setupFocusListener();
	}

	public VDVideoResolutionItemButton(Context context, AttributeSet attrs) {
		super(context, attrs);
        setupFocusListener();
	}

	public VDVideoResolutionItemButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
        setupFocusListener();
	}

	/**
	 * A second listener goes here, because calling setOnFocusChangeListener on this view would
	 * replace the internal one set up below.
	 */
	public final void setFocusListener(View.OnFocusChangeListener l) {
		this.focusListener = l;
	}

    private void setupFocusListener() {
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i("VDVideoResolutionItemButton", "key onFocusChange xxxxxxxxxx hasFocus = " + hasFocus + " , isfocus = " + isFocused() + " , id : "+ getId());

                if (hasFocus) {
                    requestFocus();
                    // The direct parent must be a ViewGroup, or this cast throws.
                    ViewGroup vg = (ViewGroup) (getParent());
                    // Showing the parent brings the menu back when focus moves onto an item while
                    // the menu is hidden.
                    vg.setVisibility(View.VISIBLE);

                    PlayerController.getInstance().setControlsVisible(true);
                }

                // The extra listener runs after the built-in handling, on both focus gain and
                // focus loss.
                if (focusListener != null) {
                    focusListener.onFocusChange(v, hasFocus);
                }
            }
        });
    }

	@Override
	public void setOnClickListener(OnClickListener l) {
		// The superclass still gets the listener, so touch clicks work as usual.
		super.setOnClickListener(l);
		this.clickListener = l;
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Logger.d("VDVideoResolutionItemButton", " onKeyUp ");
		
		// Enter and D-pad center confirm the item
		if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if(clickListener != null){
				Logger.d("VDVideoResolutionItemButton", " onKeyUp 点击清晰度");
				clickListener.onClick(this);
			}
			// The controller is told about the confirmation even when no click listener is set.
			PlayerController.getInstance().onItemConfirmed();
			// Consuming the event skips the superclass, whose own key-up click would otherwise run
			// the listener a second time.
			return true;
		}
	      return super.onKeyUp(keyCode, event);
	}
}
