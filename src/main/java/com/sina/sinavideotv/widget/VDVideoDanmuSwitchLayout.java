/*
 * A panel with an open item and a close item for the danmu switch. It listens to the
 * PlayerController singleton's control bar and hides itself when the bar hides. After inflation
 * both items share one click listener. On a click, that listener marks the other item as
 * unselected, updates the danmu button's icon from the stored setting, and closes the panel.
 */
package com.sina.sinavideotv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.sina.sinavideo.sdk.PlayerController;
import com.sina.sinavideo.sdk.VDVideoViewListeners;
import com.sina.sinavideotv.R;
import com.sina.sinavideotv.danmu.DanmuSettings;

public class VDVideoDanmuSwitchLayout extends LinearLayout implements VDVideoViewListeners.OnControlBarListener {

    String logTag = "VDVideoResolutionList";
    private VDVideoDanmuItemButton openButton, closeButton;
    private VDVideoDanmuButton danmuButton;

    public VDVideoDanmuSwitchLayout(Context context) {
        super(context);

        // Registering here lets onControlBarHidden close the panel whenever the player's control
        // bar goes away.
        PlayerController controller = PlayerController.getInstance();
        controller.addListener(this);
    }

    public VDVideoDanmuSwitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        PlayerController controller = PlayerController.getInstance();
        controller.addListener(this);
    }

    /**
     * Only items already found by onFinishInflate get the button passed on here. Call this after inflation
     * for both items to receive it.
     */
    public final void setDanmuButton(VDVideoDanmuButton button) {
        this.danmuButton = button;

        if (openButton != null) {
            this.openButton.setDanmuButton(button);
        }
        if (closeButton != null) {
            closeButton.setDanmuButton(button);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both ids must be direct or nested children of this layout, or the setClickListener calls
        // below throw NullPointerException.
        openButton =  findViewById(R.id.btn_danmu_open);
        closeButton = findViewById(R.id.btn_danmu_close);

        openButton.setClickListener(itemClickListener);
        closeButton.setClickListener(itemClickListener);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The clicked item is left as it is. Only the other item gets the unselect drawable,
            // in the right-hand slot (third argument). Any view other than closeButton, openButton
            // included, takes the else branch.
            if (v == closeButton) {
                openButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.tv_player_item_unselect), null);
            } else {
                closeButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.tv_player_item_unselect), null);
            }

            // The icon follows the setting as stored when the click happens. This listener never
            // writes it, so the clicked item's own handling decides the value shown.
            boolean open = DanmuSettings.isDanmuEnabled(getContext());
            if (danmuButton != null) {
                Log.i("danmu","setDanmuSwitch xxxxxxxxxxxxxxxxxxx open = " + open);
                danmuButton.setDanmuIcon(open);
            }

            // Every click closes the panel, even when danmuButton is still null.
            setVisibility(View.GONE);
        }
    };

    @Override
    public final void onControlBarShown() {

    }

    @Override
    public final void onControlBarHidden() {
        // Closing with the bar keeps the panel from staying open over a hidden control bar; the
        // other bar callbacks do nothing here.
        setVisibility(View.GONE);
    }

    @Override
    public final void onControlBarReset() {

    }

    @Override
    public final void onControlBarToggle(boolean show) {

    }

    @Override
    public final void onControlBarHideDelay(long time) {

    }
}
