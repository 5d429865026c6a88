/*
 * Shows a button bound to one decoding mode read from the decodingType attribute: mode 1 switches
 * to hardware decoding and mode 2 to non-hardware decoding. A click writes the mode to
 * DecodingSettings only if it differs from the stored value, then reopens the player at the
 * current position whether or not anything changed. register subscribes to PlayerController as a
 * decoding listener and recomputes whether the button is clickable.
 */
package com.sina.sinavideo.sdk.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.sina.sinavideo.sdk.PlayerController;
import com.sina.sinavideo.sdk.VDVideoViewListeners;
import com.sina.sinavideo.sdk.utils.DecodingSettings;
import com.sina.video.res.R;

public class VDVideoDecodingView extends ImageButton implements VDVideoViewListeners.DecodingListener, AttachableContainer{

    /**
     * Defaults to 1 (hardware) when the attribute is absent; any value other than 1 or 2 makes a
     * click change nothing but still reopen.
     */
    private int mode = 1;
    private Context context = null;

    public VDVideoDecodingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VDVideoDecodingView);

        if (a != null) {
            for (int i = 0; i < a.getIndexCount(); i++) {
                switch (a.getIndex(i)) {
                    case R.styleable.VDVideoDecodingView_decodingType:
                        // -1 is the sentinel for a missing value, so it never overrides the
                        // default.
                        int value = a.getInt(i, -1);
                        if (value != -1) {
                            mode = value;
                        }
                        break;
                }
            }
            a.recycle();
        }

        this.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For example, with mode 2 and hardware currently on, the stored setting flips to
                // false; with mode 2 and hardware already off, nothing is written.
                if ((mode == 1) && !isHardwareDecoding()) {
                    setHardwareDecoding(true);
                } else if ((mode == 2) && isHardwareDecoding()) {
                    setHardwareDecoding(false);
                }

                // reopen at the current position so the decoder setting takes effect
                long time = PlayerController.getInstance().getCurrentPosition();
                PlayerController.getInstance().reopen(time);
            }
        });
    }

    /**
     * Reads the stored setting through the context saved in the constructor, so it reflects
     * changes made by other views.
     */
    public boolean isHardwareDecoding() {
        return DecodingSettings.isHardwareDecoding(context);
    }

    public void setHardwareDecoding(boolean hardwareDecoding) {
        DecodingSettings.setHardwareDecoding(context, hardwareDecoding);
    }

    @Override
    public void register() {
        PlayerController.getInstance().addListener(this);

        // Recomputed on every register: clickable only when the stored setting differs from this
        // view's mode, which a click switches to.
        if (((mode == 1) && DecodingSettings.isHardwareDecoding(context))
                || ((mode == 2) && !DecodingSettings.isHardwareDecoding(context))) {
            this.setClickable(false);
        } else {
            this.setClickable(true);
        }
    }

    @Override
    public void unregister() {
        PlayerController.getInstance().removeListener(this);
    }
}
