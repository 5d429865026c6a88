/*
 * Each new view becomes the singleton controller's view and sets the shared context, so the newest
 * view owns the controller, and reset and surfaceDestroyed check that ownership before touching
 * it. A child SurfaceView fills the frame, and its holder reaches the controller in
 * surfaceCreated. Full screen reparents the view into the window's content frame and later back
 * into the container given to setContainer, restoring the layout params it had there.
 */
package com.sina.sinavideo.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sina.sinavideo.sdk.data.PlayerEvent;
import com.sina.sinavideo.sdk.utils.ActivityOrientation;
import com.sina.sinavideo.sdk.utils.ContextProvider;

import java.util.Collections;
import java.util.List;

/**
 * The video view of the play screens. It shows the picture in a SurfaceView, hands each
 * VDVideoViewLayer child to a LayerManager so that the widgets in it attach to the
 * PlayerController, plays an item of its list, and turns remote keys into player actions.
 */
public class VDVideoView extends FrameLayout implements SurfaceHolder.Callback {

	private final LayerManager layerManager = new LayerManager();
	private List<PlayerEvent> list = Collections.emptyList();
	private ViewGroup container;
	private ViewGroup.LayoutParams containerParams;

	public VDVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set before the controller is used, so getLightingPercent has a context to read the
		// system brightness from.
		ContextProvider.Holder.instance.setContext(context);
		PlayerController.getInstance().view = this;
		SurfaceView surface = new SurfaceView(context);
		surface.getHolder().addCallback(this);
		// Added first, so the surface lies beneath any layer children added after it.
		addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Each layer's widgets attach as the layer is added; in normal mode the even layers hide. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// ViewGroup's other addView overloads end in this one, so layers inflated from XML also
		// attach here.
		super.addView(child, index, params);
		if (child instanceof VDVideoViewLayer) {
			layerManager.attachLayer((VDVideoViewLayer) child);
			// Normal mode is applied again after each new layer, and with a single layer
			// setLandscape does nothing.
			setLandscape(false);
		}
	}

	/** The view returns to container when it leaves full screen. */
	public void setContainer(ViewGroup container) {
		this.container = container;
	}

	public void openList(Context context, List<PlayerEvent> list) {
		// Only stores the list, and nothing plays until play(index).
		this.list = list;
	}

	public void openVideo(Context context, PlayerEvent event) {
		openList(context, Collections.singletonList(event));
	}

	/** Plays the item at index of the list. */
	public void play(int index) {
		// An index outside the list throws IndexOutOfBoundsException, and the empty default list
		// has no valid index.
		PlayerController.getInstance().open(list.get(index), 0);
	}

	public void stop() {
		PlayerController.getInstance().stop();
	}

	/**
	 * Stops playback before another item opens (reopen), or for good: then the controller drops
	 * its listeners. A view that a newer one has replaced leaves the controller alone.
	 */
	public void reset(boolean reopen) {
		PlayerController controller = PlayerController.getInstance();
		if (controller.view == this) {
			// The flag is inverted: reopen true keeps the listeners through
			// controller.reset(false).
			controller.reset(!reopen);
		}
	}

	/** Landscape shows the full-mode layers; it needs a layer for each mode. */
	public void setLandscape(boolean landscape) {
		if (layerManager.layers.size() > 1) {
			layerManager.setFullMode(landscape);
		}
	}

	/** Full screen moves the view over the whole window and back into its container. */
	void setFullScreen(boolean full) {
		ViewGroup parent = (ViewGroup) getParent();
		// android.R.id.content is the window's content frame; when leaving full screen, the target
		// is the setContainer container, and without one the view is not moved.
		ViewGroup target = full ? (ViewGroup) getRootView().findViewById(android.R.id.content) : container;
		// target != parent stops a repeated call from removing and re-adding the view.
		if (parent != null && target != null && target != parent) {
			if (full) {
				// Saved on the way out, so the view gets its old params back in the container.
				containerParams = getLayoutParams();
			}
			parent.removeView(this);
			target.addView(this, full ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
					: containerParams);
		}
		ActivityOrientation.setFullscreenFlag(getContext(), full);
		setLandscape(full);
		// Focus is requested so that remote keys keep reaching onKeyDown after the move.
		requestFocus();
	}

	/**
	 * Enter pauses or resumes, left and right seek (committed when the key is released), up, down
	 * and menu show or hide the controls and still move the focus. Back hides the controls and
	 * returns false when there are none to hide.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		PlayerController controller = PlayerController.getInstance();
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			controller.togglePlay();
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Left is backward.
			controller.seekStep(keyCode == KeyEvent.KEYCODE_DPAD_LEFT);
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_MENU:
			controller.toggleControls();
			// break rather than return, so super.onKeyDown also sees the key.
			break;
		case KeyEvent.KEYCODE_BACK:
			if (!controller.controlsVisible) {
				// false lets the Activity handle back itself.
				return false;
			}
			controller.setControlsVisible(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the release commits, since a held key repeats onKeyDown: three repeats of right
		// move the preview 30000 ms before it is applied.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			PlayerController.getInstance().commitSeek();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The holder goes to the current player and is kept for any player built later.
		PlayerController.getInstance().setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		PlayerController controller = PlayerController.getInstance();
		// An older view losing its surface must not detach the newer view's display.
		if (controller.view == this) {
			controller.setDisplay(null);
		}
	}
}
