package com.sina.sinavideo.sdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.sina.sinavideo.sdk.PlayerController;
import com.sina.sinavideo.sdk.VDVideoViewListeners;

/**
 * A spinner shown and hidden by loading events from the controller.
 */
public class VDVideoLoadingProgress extends ProgressBar implements VDVideoViewListeners.LoadingListener, AttachableContainer {

    public VDVideoLoadingProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each constructor adds the listener, so loading events arrive from construction on.
        registerListener();
    }

    public VDVideoLoadingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerListener();
    }

    public VDVideoLoadingProgress(Context context) {
        super(context);
        registerListener();
    }

    private void registerListener() {
        PlayerController.getInstance().addListener(this);
    }

    @Override
    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        this.setVisibility(View.GONE);
    }

    /**
     * Leaving the window (its screen is destroyed) removes the listener; coming back adds it again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        PlayerController.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        PlayerController.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * There is nothing to attach or detach with the layer, because the listener is added in the
     * constructor and kept while the view is in a window.
     */
    @Override
    public void register() {
    }

    @Override
    public void unregister() {
    }
}
