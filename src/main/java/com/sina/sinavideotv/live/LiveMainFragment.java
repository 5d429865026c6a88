/*
 * Shows the live schedule on a TV screen as a sidebar of date groups, a flipper of group titles
 * and one flat item list. onCreateView starts the request and registers for timer callbacks.
 * onDataReceived rebuilds the sidebar and the flipper with one child per group in the same order,
 * so one group index selects both. Focus moving in the sidebar jumps the list to that group, and
 * selection moving in the list updates the sidebar through selectIndex, the one place that changes
 * selectedIndex. A click opens playback only for an item the time manager reports as started.
 */
package com.sina.sinavideotv.live;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sina.sinavideo.core.v2.struct.VDRequestStruct;
import com.sina.sinavideo.util.Logger;
import com.sina.sinavideotv.AnalyticsEvents;
import com.sina.sinavideotv.R;
import com.sina.sinavideotv.TVMainActivity;
import com.sina.sinavideotv.play.LiveVideoActivity;
import com.sina.sinavideotv.request.BaseRequestFragment;
import com.sina.sinavideotv.request.RequestCenter;
import com.sina.sinavideotv.widget.FocusHelper;
import com.sina.sinavideotv.widget.FocusedListView;
import com.umeng.analytics.MobclickAgent;

public class LiveMainFragment extends BaseRequestFragment implements
		View.OnFocusChangeListener, View.OnKeyListener, LiveTimeManager.LiveTimeListener,
		FocusHelper.FocusListener {

	private ViewFlipper titleFlipper; 
	/**
	 * Index of the highlighted date group; it is also the child index shown by titleFlipper.
	 */
	public int selectedIndex; 
	/**
	 * Group selected before the last change; in this class it only picks the flip direction.
	 */
	public int previousIndex;
	private FocusedListView listView;

	/**
	 * Elapsed-realtime mark taken when a request is sent, turned into the round-trip delay handed
	 * to LiveTimeManager.
	 */
	private long requestStartTime;
	private LiveMainData liveData;
	private LiveMainAdapter adapter;
	private LinearLayout sidebarLayout;
	private View rootView;
	/**
	 * One holder per date group, index-aligned with liveData.mLiveDateDatas and the flipper
	 * children; null until data arrives.
	 */
	private ItemHolder[] sidebarItems;

	/**
	 * True while the list should take focus once data is applied. It is cleared after the first
	 * response not flagged as loading and set again by markFocusPending.
	 */
	private boolean focusOnLoad = true;
	
	public final void markFocusPending() {
		focusOnLoad  = true;
	}

	/**
	 * Views of one sidebar row: a focused and an unfocused header/title pair, of which exactly one
	 * pair is visible at a time.
	 */
	private final class ItemHolder {
		View focusedHeader;
		View unfocusedHeader;
		TextView titleView;
		TextView focusedTitleView;
		View itemView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LiveMainFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LiveMainFragment");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Reset drops this fragment as listener and cancels both alarms, so no timer callback
		// reaches views that are gone.
		LiveTimeManager.getInstance().reset();
		rootView = null;
		titleFlipper = null;
		listView = null;
		sidebarLayout  = null;
		sidebarItems = null;
		selectedIndex = 0;
		previousIndex = 0;
		requestStartTime = 0;
		liveData = null;
		adapter = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log("LiveMainFragment", "onCreateView");
		
		rootView = inflater.inflate(R.layout.live_main_fragment, null);

		titleFlipper = (ViewFlipper) rootView.findViewById(R.id.live_main_title_flipper);
		listView = (FocusedListView) rootView.findViewById(R.id.live_main_listview);
		sidebarLayout = (LinearLayout) rootView.findViewById(R.id.live_main_sidebar_layout);
		adapter = new LiveMainAdapter(getActivity(), listView);
		listView.setAdapter(adapter);
		listView.setFocusListener(this);
		listView.setOnKeyListener(this);

		requestStartTime = SystemClock.elapsedRealtime();
		// Timing starts just before the request so that onDataReceived can measure its delay.
		RequestCenter.getInstance().requestLive(true, this);
		LiveTimeManager.getInstance().setListener(this);
		return rootView;
	}

	/**
	 * Shows the focused pair for selectedIndex and the unfocused pair for every other row; does
	 * nothing before the sidebar exists.
	 */
	private void updateSidebarSelection() {
		if (sidebarItems != null) {
			int N = sidebarItems.length;
			for (int i = 0; i < N; i++) {
				ItemHolder holder = sidebarItems[i];
				if (selectedIndex == i) {
					holder.focusedHeader.setVisibility(View.VISIBLE);
					holder.focusedTitleView.setVisibility(View.VISIBLE);
					holder.unfocusedHeader.setVisibility(View.INVISIBLE);
					holder.titleView.setVisibility(View.INVISIBLE);
				} else {
					holder.unfocusedHeader.setVisibility(View.VISIBLE);
					holder.titleView.setVisibility(View.VISIBLE);
					holder.focusedHeader.setVisibility(View.INVISIBLE);
					holder.focusedTitleView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (v.getId() == R.id.live_main_listview) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					((TVMainActivity) getActivity()).requestLiveFocus();
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					// Guards against a sidebar not built yet or an index outside it.
					if (sidebarItems != null && selectedIndex >= 0
							&& selectedIndex < sidebarItems.length) {
						sidebarItems[selectedIndex].itemView.requestFocus();
					}
				}
			}
		}
		// Returning false leaves the key to the list's own handling, so these focus moves happen
		// in addition to it.
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// sidebar item ids start at 0x7FF00000, one per date group
		if (v.getId() >= 0x7FF00000 && hasFocus) {
			int index = v.getId() - 0x7FF00000;
			// Only a real change of group moves the list: it jumps to the group's first item, with
			// the flag true when moving to a later group. This runs before selectIndex, so
			// selectedIndex still holds the old group here.
			if (index != selectedIndex) {
				AnalyticsEvents.trackLiveSidebarSelect(getActivity(),
						liveData.mLiveDateDatas.get(index).mDateTitle);
				int N = liveData.mLiveDateDatas.get(index).mItemStartPos;
				listView.setItemFocus(N, index > selectedIndex);
			}
			selectIndex(index);
		}
	}
	
	@Override
	public final void onDataReceived(VDRequestStruct requestStruct) {
		Logger.log("LiveMainFragment", "onRequestSuccess");

		// Once the first load is over, later responses hand focus back to the activity's live
		// entry instead of the list.
		if (!focusOnLoad) {
			((TVMainActivity) getActivity()).requestLiveFocus();
		}
	
		LiveMainData data = (LiveMainData) requestStruct.model;
		// Only responses not flagged as loading resync the clock; the delay is the request's round
		// trip in ms.
		if (!requestStruct.loading) {
			long delay = SystemClock.elapsedRealtime() - requestStartTime;
			LiveTimeManager.getInstance().setLiveData(data, delay);
		}
		
		// If either list is empty, the previous data, views and selection are kept as they were.
		if (data.mLiveDateDatas.size() > 0
				&& data.mLiveItemDatas.size() > 0) {
			liveData = data;
			selectedIndex = 0;
			previousIndex = 0;	
			LayoutInflater inflater = LayoutInflater
					.from(getActivity());
			
			titleFlipper.removeAllViews();
			sidebarLayout.removeAllViews();
			
			int N = liveData.mLiveDateDatas.size();
			// Holders are rebuilt from scratch each time, so those from an earlier response are
			// dropped along with their views.
			sidebarItems = new ItemHolder[N];
			
			for (int i = 0; i < N; i++) {
				LiveMainDateData date = liveData.mLiveDateDatas.get(i);
				
				TextView titleView = (TextView) inflater.inflate(R.layout.live_main_title, null);
				titleView.setText(date.mDateTitle2);
				
				titleFlipper.addView(titleView);
				
				ItemHolder holder = new ItemHolder();
				holder.itemView =  inflater.inflate(R.layout.live_main_sidebar_item, null);
				holder.unfocusedHeader = holder.itemView.findViewById(R.id.live_main_sidebar_item_nofocusheader);
				holder.focusedHeader = holder.itemView.findViewById(R.id.live_main_sidebar_item_focusheader);
				holder.titleView = (TextView) holder.itemView.findViewById(R.id.live_main_sidebar_item_text);
				holder.titleView.setText(date.mDateTitle);
				holder.focusedTitleView = (TextView) holder.itemView.findViewById(R.id.live_main_sidebar_item_text_focus);
				holder.focusedTitleView.setText(date.mDateTitle);
			
				sidebarLayout.addView(holder.itemView, ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.live_main_sidebar_item_height));
				
				// With three groups the ids run from 0x7FF00000 to 0x7FF00002, which onFocusChange
				// turns back into indexes 0 to 2.
				holder.itemView.setId(0x7FF00000 + i);
				
				// Up and down focus links chain the rows in order. The first row has no up target
				// and the last row has no down target, so focus stops at both ends.
				if (i < N - 1) {
					holder.itemView.setNextFocusDownId(0x7FF00000 + i + 1);
				} else {
					holder.itemView.setNextFocusDownId(View.NO_ID);
				}
				
				if (i > 0) {
					holder.itemView.setNextFocusUpId(0x7FF00000 + i - 1);
				} else {
					holder.itemView.setNextFocusUpId(View.NO_ID);
				}
				
				holder.itemView.setOnFocusChangeListener(this);
				sidebarItems[i] = holder;
			}

			updateSidebarSelection();
			adapter.setLiveData(liveData);
			adapter.notifyDataSetChanged();
			listView.resetSelection();
			
			if (focusOnLoad) {
				listView.requestFocus();
			}
		}	
		
		// Only a response not flagged as loading ends the first-load focus behaviour.
		if (!requestStruct.loading) {
			focusOnLoad = false;
		}	
	}

	@Override
	public final void onDataFailed() {
		Logger.log("LiveMainFragment", "onRequestFail");
	}

	/**
	 * Records the old index and flips the title with an animation whose direction follows the
	 * move: an earlier group uses the down animations, a later group the up ones. Calling it with
	 * the current index does nothing.
	 */
	private void selectIndex(int index) {
		if (index != selectedIndex) {
			previousIndex = selectedIndex;
			selectedIndex = index;
			if (selectedIndex < previousIndex) {
				titleFlipper.setInAnimation(getActivity(),
						R.anim.picked_main_down_show);
				titleFlipper.setOutAnimation(getActivity(),
						R.anim.picked_main_down_disappear);
				titleFlipper.setDisplayedChild(selectedIndex);
			} else if (selectedIndex > previousIndex) {
				titleFlipper.setInAnimation(getActivity(),
						R.anim.picked_main_up_show);
				titleFlipper.setOutAnimation(getActivity(),
						R.anim.picked_main_up_disappear);
				titleFlipper.setDisplayedChild(selectedIndex);
			}
			updateSidebarSelection();
		}
	}

	@Override
	public final void onItemSelected(int absolutePos) {
		// Finds the group whose range from mItemStartPos up to mItemStartPos + mItemCount holds
		// the position. With groups starting at 0 (3 items) and 3 (2 items), position 4 gives
		// group 1. A position in no range falls back to group 0.
		int groupIndex = 0;
		int N = liveData.mLiveDateDatas.size();
		for (int i = 0; i < N; i++) {
			LiveMainDateData date = liveData.mLiveDateDatas.get(i);
			if (absolutePos >= date.mItemStartPos &&
					absolutePos < date.mItemStartPos + date.mItemCount) {
				groupIndex = i;
				break;
			}
		}
		AnalyticsEvents.trackLiveListMove(getActivity());
		selectIndex(groupIndex);
	}

	@Override
	public final void onItemClick(int position) {
		LiveMainItemData data = liveData.mLiveItemDatas.get(position);
		// Playback needs both a started item and an ovx URL; otherwise the click does nothing.
		boolean isStart = LiveTimeManager.getInstance().isStarted(data);
		Logger.log("LiveMainFragment", "isStart " + isStart + " position " + position);
		if (isStart) {
			if (data.mOvxUrl != null) {
				AnalyticsEvents.trackLiveVideoClick(getActivity(), data.mTitle);
				Intent intent = new Intent(getActivity(), LiveVideoActivity.class);
				intent.putExtra("extra_video_info", (Parcelable) data);
				// The seek position is the ms since the item's begin time on the synced server
				// clock, or 0 when the item is not from the current sync.
				intent.putExtra("extra_video_seekpos", LiveTimeManager.getInstance().getSeekPosition(data));
				startActivity(intent);
			}
		}
	}
	
	@Override
	public final void onLiveRefresh() {
		// Guards against a call after onDestroyView has cleared the adapter.
		if (adapter != null) {
			adapter.refreshVisibleItems();
		}
	}

	@Override
	public final void onLiveUpdate() {
		// Restarting the timer here makes the response measure this request's delay rather than an
		// earlier one's.
		requestStartTime = SystemClock.elapsedRealtime();
		RequestCenter.getInstance().requestLive(false, this);
	} 
}
