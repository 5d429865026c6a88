/*
 * Shows a top control bar that slides in from above, slides back out, and hides itself after
 * PlayerController.hideDelay. It receives toggle, touch and control-bar events through the
 * PlayerController singleton. While shown, its top margin equals the status bar height, and it
 * reports its state to the controller. Hiding resets the margin to 0. A single hideRunnable is the
 * auto-hide timer: toggles and touches cancel it or post it again, and detaching cancels it.
 */
package com.sina.sinavideo.sdk.container;

import java.lang.reflect.Field;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.sina.sinavideo.sdk.PlayerController;
import com.sina.sinavideo.sdk.VDVideoViewListeners;
import com.sina.sinavideo.sdk.utils.VDLog;
import com.sina.sinavideo.sdk.widgets.AttachableContainer;
import com.sina.video.R;

/**
 * 顶部控制栏容器，显示后延时自动隐藏。
 */
public class VDVideoControlTopContainer extends VDVideoControlContainer
		implements VDVideoViewListeners.OnShowHideControlListener,
		VDVideoViewListeners.OnTouchScreenListener,
		VDVideoViewListeners.OnControlBarListener, AttachableContainer {
	/**
	 * Top margin in pixels used while the bar is shown: the status bar height, or 0 when
	 * fitStatusBar is false.
	 */
	private int padTop = 0;
	/**
	 * Read from the useStatusBar attribute. When it is false, padTop is forced to 0 and show() and
	 * hide() never call setControlsHidden.
	 */
	private boolean fitStatusBar = true;

	public VDVideoControlTopContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		PlayerController.getInstance().addListener(this);

		// Setup animations.
		showAnimation = AnimationUtils.loadAnimation(context,
				R.anim.up_to_down_translate);
		// Visibility becomes VISIBLE as the slide-in starts so the bar is drawn while it moves in.
		// Clearing the animation at the end drops the finished animation from the view.
		showAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				VDVideoControlTopContainer.this.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				VDVideoControlTopContainer.this.clearAnimation();
			}
		});
		hideAnimation = AnimationUtils.loadAnimation(context,
				R.anim.down_to_up_translate2);
		hideAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				VDVideoControlTopContainer.this.clearAnimation();
			}
		});
		// Looks up the platform's internal status_bar_height dimension through reflection, reading
		// the resource id from a public field of com.android.internal.R$dimen.
		try {
			Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
			Object dimens = dimenClass.newInstance();
			Field field = dimenClass.getField("status_bar_height");
			int resourceId = Integer.parseInt(field.get(dimens).toString());
			padTop = context.getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			// Fallback of 25 dp scaled by densityDpi/160 and rounded. For example, densityDpi 480
			// gives 0.5 + 3 * 25 = 75.5, which becomes 75 px.
			padTop = (int) (0.5 + context.getResources().getDisplayMetrics().densityDpi / 160f * 25f);// 25 dp
			e.printStackTrace();
		}
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.VDVideoControlTopContainer);
		// When the attribute is absent the default is true.
		fitStatusBar = a.getBoolean(R.styleable.VDVideoControlTopContainer_useStatusBar, true);
		a.recycle();

		if (!fitStatusBar) {
			padTop = 0;
		}
		PlayerController.getInstance().addListener(this);
	}

	@Override
	public void onDetached() {
		super.onDetached();
		// Drops a pending auto-hide so hide() does not run after the bar has been detached.
		removeCallbacks(hideRunnable);
	}

	private Animation showAnimation;
	private Animation hideAnimation;
	/**
	 * Shared auto-hide timer. Callers remove it before posting it again so an earlier countdown
	 * cannot hide a freshly shown bar.
	 */
	private Runnable hideRunnable = new Runnable() {

		@Override
		public void run() {
			hide();
		}
	};

	/**
	 * 
	 * 显示或隐藏控制窗口.
	 */
	@Override
	public void onToggleControls() {
		// 隐藏
		if (getVisibility() == View.VISIBLE) {
			// Cancel the callback hide().
			removeCallbacks(hideRunnable);
			hide();
		} else {
			// Cancel the previous hide().
			removeCallbacks(hideRunnable);
			show();
			// Hide it for a few seconds later.
			postDelayed(hideRunnable, PlayerController.hideDelay);
		}
	}

	private void show() {
		// Assumes the parent gives margin layout params. When there are none yet, the margin step
		// is skipped but the animation still runs.
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) getLayoutParams();
		if (param != null) {
			param.topMargin = padTop;
		}
		startAnimation(showAnimation);
		if (fitStatusBar) {
			PlayerController.getInstance().setControlsHidden(false);
		}
		if (param != null) {
			VDLog.debug("VDVideoControlTopContainer", "padTop = " + padTop);
			// Setting the params again applies the changed top margin and requests a new layout.
			setLayoutParams(param);
		}
	}

	private void hide() {
		// Does nothing when the bar is already not VISIBLE, so a late timer or a repeated toggle
		// does not replay the animation or notify the controller again.
		if (getVisibility() == View.VISIBLE) {
			ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) getLayoutParams();
			if (param != null) {
				param.topMargin = 0;
			}
			// The hide animation starts before the view goes, so it is drawn while it runs.
			startAnimation(hideAnimation);
			setVisibility(View.GONE);
			if (fitStatusBar) {
				PlayerController.getInstance().setControlsHidden(true);
			}
			if (param != null) {
				setLayoutParams(param);
			}
		}
	}

	@Override
	public void onTouchStart() {
		// Cancel the previous hide().
		removeCallbacks(hideRunnable);
	}

	/**
	 * After a touch ends, the countdown that onTouchStart cancelled starts over.
	 */
	@Override
	public void onTouchEnd(long seekTo) {
		// Hide it for a few seconds later.
		postDelayed(hideRunnable, PlayerController.hideDelay);
	}

	@Override
	public void onHorizontalScroll() {
		// Nothing to do here.
	}

	@Override
	public void onFloatTipsToggle() {
		// Nothing to do here.
	}

	/**
	 * 
	 * 显示或隐藏控制窗口，显示后不自动隐藏.
	 */
	@Override
	public void onToggleControlsNoDelay() {
		// Works like onToggleControls but posts no hideRunnable, so a shown bar stays until it is
		// toggled or a touch ends.
		if (getVisibility() == View.VISIBLE) {
			// Cancel the callback hide().
			removeCallbacks(hideRunnable);
			hide();
		} else {
			// Cancel the previous hide().
			removeCallbacks(hideRunnable);
			show();
		}
	}

	@Override
	public void onControlsRefresh() {
		// Nothing to do here.
	}

	@Override
	public void onStateChanged(boolean playing) {
		// Nothing to do here.
	}
}
