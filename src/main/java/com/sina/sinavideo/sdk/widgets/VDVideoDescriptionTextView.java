/*
 * Shows the description of the video that PlayerController reports. register subscribes the view
 * and unregister removes it; each onVideoInfo replaces the text with the event's description
 * field, and onReset leaves the current text in place.
 */
package com.sina.sinavideo.sdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sina.sinavideo.sdk.PlayerController;
import com.sina.sinavideo.sdk.VDVideoViewListeners;
import com.sina.sinavideo.sdk.data.PlayerEvent;

public class VDVideoDescriptionTextView extends TextView implements VDVideoViewListeners.DescriptionListener, AttachableContainer {

    public VDVideoDescriptionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VDVideoDescriptionTextView(Context context) {
        super(context);
    }

    @Override
    public void register() {
        PlayerController.getInstance().addListener(this);
    }

    @Override
    public void unregister() {
        PlayerController.getInstance().removeListener(this);
    }

    @Override
    public void onVideoInfo(PlayerEvent event) {
        setText(event.description);
    }

    @Override
    public void onReset() {
    }
}
