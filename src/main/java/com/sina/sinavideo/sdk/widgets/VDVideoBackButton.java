/*
 * Shows an image button that, when clicked, asks the shared PlayerController to leave full-screen
 * mode. It applies a bundled default drawable only when the layout gives no background of its own,
 * and its register and unregister do nothing because it holds no listener.
 */
package com.sina.sinavideo.sdk.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.sina.sinavideo.sdk.PlayerController;
import com.sina.video.res.R;

public class VDVideoBackButton extends ImageButton implements AttachableContainer{

    private Context context = null;

    public VDVideoBackButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Reads only android:background; getResourceId yields -1 when the layout sets none, so the
        // default drawable replaces nothing that the layout supplied.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.background });
        if (a != null) {
            int value = a.getResourceId(0, -1);
            if (value == -1)
                this.setBackgroundResource(R.drawable.play_ctrl_back);
            a.recycle();
        } else {
            this.setBackgroundResource(R.drawable.play_ctrl_back);
        }

        this.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PlayerController.getInstance().setFullScreen(false);
            }
        });
    }

    @Override
    public void register() {
    }

    @Override
    public void unregister() {
    }
}
