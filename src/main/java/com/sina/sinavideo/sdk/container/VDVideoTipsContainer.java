/*
 * Tips overlay that appears and disappears when PlayerController reports a change in tips
 * visibility. A click forwards to the controller and then turns tips off. It listens to the
 * controller only between onAttached and onDetached, and on attach it may be moved to the top of
 * its parent. It starts GONE unless the layout sets android:visibility.
 */
package com.sina.sinavideo.sdk.container;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sina.sinavideo.sdk.PlayerController;
import com.sina.sinavideo.sdk.VDVideoViewListeners;
import com.sina.sinavideo.sdk.utils.VDLog;
import com.sina.sinavideo.sdk.widgets.AttachableContainer;

/**
 * 提示框容器。未设置 android:visibility 属性时默认隐藏。
 */
public class VDVideoTipsContainer extends RelativeLayout implements
		VDVideoViewListeners.OnTipsListener, AttachableContainer {
	/**
	 * Kept so the click handler can pass it to onTipsClick.
	 */
	Context context = null;

	public VDVideoTipsContainer(Context context) {
		super(context);
		setVisibility(View.GONE);
		init(context);
	}

	public VDVideoTipsContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads android:visibility. When it is absent (-1), the container starts GONE.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.visibility });
		if (a != null) {
			// -1 appears only when the attribute is missing. An explicit visibility value leaves
			// what the superclass constructor already applied.
			int visibility = a.getInt(0, -1);
			if (visibility == -1) {
				setVisibility(View.GONE);
			}
		} else {
			setVisibility(View.GONE);
		}
		a.recycle();
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (VDVideoTipsContainer.this.context == null) {
					VDLog.error("VDVideoTipsLayout", "mContext is null");
				} else {
					PlayerController.getInstance().onTipsClick(VDVideoTipsContainer.this.context);
					// After the click is handled, tips are switched off through the controller.
					PlayerController.getInstance().setTipsEnabled(false);
				}
			}
		});
	}

	@Override
	public void onAttached() {
		ViewGroup parent = (ViewGroup) getParent();
		// Expects a ViewGroup parent. Unless that parent's first child is a tips container,
		// bringChildToFront moves this view to the last index so it draws above its siblings.
		View first = parent.getChildAt(0);
		if (!(first instanceof VDVideoTipsContainer)) {
			parent.bringChildToFront(this);
		}
		PlayerController.getInstance().addListener(this);
	}

	@Override
	public void onDetached() {
		PlayerController.getInstance().removeListener(this);
	}

	@Override
	public void onTipsVisibilityChanged(boolean visible) {
		if (visible) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}
}
