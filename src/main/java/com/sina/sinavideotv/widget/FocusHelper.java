/*
 * Drives remote-key focus over a list or grid. onKey turns arrow keys into a new focusIndex from
 * the column count, refuses moves onto rows without an item, scrolls the target row into the
 * window of span rows, and repaints the old and new FocusItemViews. Centre and Enter report a
 * click on the focused item, and focus loss or gain repaints it. The caller sets keyListener and
 * focusListener, and the view must have this helper as its key and focus listener.
 */
package com.sina.sinavideotv.widget;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

/**
 * Remote-key focus of a FocusedListView or FocusedGridView: the view keeps the system focus, and
 * this helper moves a focused index through its items, scrolls it into view and repaints the
 * FocusItemViews. Rows without an item (getItem null, the list's blank last row) take no focus.
 */
public class FocusHelper implements View.OnKeyListener, View.OnFocusChangeListener {

	public interface Focusable {
		int getItemHeight();
	}

	public interface FocusListener {
		void onItemSelected(int position);

		void onItemClick(int position);
	}

	/**
	 * Asked first; when it consumes a key, this helper does nothing with it.
	 */
	View.OnKeyListener keyListener;
	FocusListener focusListener;
	/**
	 * Index into the adapter, not into the visible children.
	 */
	int focusIndex;
	/** Rows shown at once; each item is 1/span of the view's height. */
	int span;

	private final AbsListView view;
	private final int columns;

	FocusHelper(AbsListView view, int span, int columns) {
		this.view = view;
		this.span = span;
		// At least 1, so a value of 0 cannot make the modulo and division below throw.
		this.columns = Math.max(1, columns);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyListener != null && keyListener.onKey(v, keyCode, event)) {
			return true;
		}
		// Only key-down moves focus; key-up returns false.
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}
		int target;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			// Up and down move by one row. For example with 4 columns, index 5 goes up to 1 or
			// down to 9.
			target = focusIndex - columns;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			target = focusIndex + columns;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// Left in the first column and right in the last give -1, which hasItem rejects, so
			// focus does not wrap to the adjacent row. With 4 columns, index 8 left gives -1 and
			// index 7 right gives -1.
			target = focusIndex % columns == 0 ? -1 : focusIndex - 1;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			target = focusIndex % columns == columns - 1 ? -1 : focusIndex + 1;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			// A held key repeats with a nonzero count, so only the first press clicks; the key is
			// consumed even when there is no item.
			if (focusListener != null && event.getRepeatCount() == 0 && hasItem(focusIndex)) {
				focusListener.onItemClick(focusIndex);
			}
			return true;
		default:
			return false;
		}
		// At an edge the key is left to the framework, so the focus can leave the view.
		if (!hasItem(target)) {
			return false;
		}
		// The old item is repainted before focusIndex changes, since notifyItem looks up the child
		// by index.
		notifyItem(focusIndex, false);
		focusIndex = target;
		// Scrolls only when the target row leaves the window of span rows. For example with 4
		// columns, span 2, first visible 0 and target 9: row 2 is at least 0+2, so the selection
		// moves to (2-2+1)*4 = 4 and rows 1 and 2 show.
		int firstRow = view.getFirstVisiblePosition() / columns, row = target / columns;
		if (row < firstRow) {
			view.setSelectionFromTop(row * columns, 0);
		} else if (row >= firstRow + span) {
			view.setSelectionFromTop((row - span + 1) * columns, 0);
		}
		notifyItem(focusIndex, true);
		if (focusListener != null) {
			focusListener.onItemSelected(focusIndex);
		}
		return true;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Repaints the focused item to match the view's focus, so it looks unfocused while focus
		// is elsewhere.
		notifyItem(focusIndex, hasFocus);
	}

	/**
	 * Focuses that item and scrolls its row to the top; forward tells the direction of the move.
	 */
	void setItemFocus(int position, boolean forward) {
		notifyItem(focusIndex, false);
		focusIndex = position;
		// Rounds down to the start of the item's row, so its row sits at the top.
		view.setSelectionFromTop(position / columns * columns, 0);
	}

	private boolean hasItem(int position) {
		Adapter adapter = view.getAdapter();
		// False for an adapter that is not set, indexes out of range, and null items.
		return adapter != null && position >= 0 && position < adapter.getCount()
				&& adapter.getItem(position) != null;
	}

	private void notifyItem(int position, boolean focused) {
		// Children are indexed from the first visible position; an off-screen index yields no
		// FocusItemView and nothing is repainted.
		View child = view.getChildAt(position - view.getFirstVisiblePosition());
		if (child instanceof FocusItemView && hasItem(position)) {
			((FocusItemView) child).notifyFocusChanged(focused);
		}
	}
}
