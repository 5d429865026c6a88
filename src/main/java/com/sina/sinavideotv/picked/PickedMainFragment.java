/*
 * Shows four picked-content pages in a ViewFlipper, with a sidebar button per page. onCreateView
 * builds all pages with placeholder text and requests the data; onDataReceived stores it, and
 * refreshPages fills the current page and its neighbours. Focus on a sidebar button, or D-pad up
 * or down at a page edge, calls showPage, which animates the flipper to the new page and then
 * moves focus into it. Enter on a tile opens the video detail screen, or the channel screen from
 * the last tile. currentIndex ties together the shown flipper child, the activated sidebar button
 * and the page data used.
 */
package com.sina.sinavideotv.picked;

import static com.sina.sinavideotv.picked.PickedMainData.PICKED_PAGE_CAR;
import static com.sina.sinavideotv.picked.PickedMainData.PICKED_PAGE_COUNT;
import static com.sina.sinavideotv.picked.PickedMainData.PICKED_PAGE_ENT;
import static com.sina.sinavideotv.picked.PickedMainData.PICKED_PAGE_NEWS;
import static com.sina.sinavideotv.picked.PickedMainData.PICKED_PAGE_SPORTS;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sina.sinavideo.core.v2.struct.VDRequestStruct;
import com.sina.sinavideo.util.Logger;
import com.sina.sinavideotv.AnalyticsEvents;
import com.sina.sinavideotv.R;
import com.sina.sinavideotv.channel.ChannelActivity;
import com.sina.sinavideotv.play.VideoDetailActivity;
import com.sina.sinavideotv.request.BaseRequestFragment;
import com.sina.sinavideotv.request.RequestCenter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PickedMainFragment extends BaseRequestFragment implements View.OnFocusChangeListener, View.OnKeyListener{

	private View rootView;
	private ViewFlipper flipper;

	private View[] sidebarButtons;
	private PageHolder[] pageHolders;
	private PickedMainData pickedData;
	/**
	 * Position of the shown page, 0 to 3. It is also the flipper child index and the index of the
	 * activated sidebar button.
	 */
	private int currentIndex;
	
    /**
     * Invisible focus targets taken before a page change, so focus leaves the page being animated
     * out; onAnimationEnd then moves focus into the new page.
     */
    private View focusProxy1;
    private View focusProxy2;

    /**
     * Icon for each page's sixth tile, indexed by page position.
     */
    private int[] pageIconIds = new int[] {
        R.drawable.picked_main_more_news,
        R.drawable.picked_main_more_ent,
        R.drawable.picked_main_more_sports,
        R.drawable.picked_main_more_car,
    };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void onResume() {
	    super.onResume();
	    // Paired with onPageEnd in onPause, so the analytics time covers only the visible period.
	    MobclickAgent.onPageStart("PickedMainFragment"); // 统计页面
	}
	
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("PickedMainFragment");
	}
	
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    // Drops references to the destroyed views. The next onCreateView rebuilds them, starts
	    // again at the first page and requests fresh data.
	    rootView = null;
	    pageHolders = null;
	    flipper = null;
	    currentIndex = 0;
	    focusProxy1 = null;
	    focusProxy2 = null;
	    sidebarButtons = null;
	    pickedData = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle state) {
	    rootView = inflater.inflate(R.layout.picked_main_fragment, null);
	    
	    flipper = (ViewFlipper) rootView.findViewById(R.id.picked_main_flipper);
	    
	    focusProxy1 = rootView.findViewById(R.id.picked_main_virtual_focus_1);
	    focusProxy2 = rootView.findViewById(R.id.picked_main_virtual_focus_2);
	    
	    sidebarButtons = new View[PICKED_PAGE_COUNT];
	    sidebarButtons[PICKED_PAGE_NEWS] = rootView.findViewById(R.id.picked_main_sidebar_news_imgbtn);
	    sidebarButtons[PICKED_PAGE_ENT] = rootView.findViewById(R.id.picked_main_sidebar_ent_imgbtn);
	    sidebarButtons[PICKED_PAGE_SPORTS] = rootView.findViewById(R.id.picked_main_sidebar_sports_imgbtn);
	    sidebarButtons[PICKED_PAGE_CAR] = rootView.findViewById(R.id.picked_main_sidebar_car_imgbtn);
	    
	    pageHolders = new PageHolder[PICKED_PAGE_COUNT];
	    
	    // Pages are added to the flipper in position order, so flipper child i is page i; showPage
	    // relies on this through setDisplayedChild(currentIndex).
	    for (int i = 0; i < PICKED_PAGE_COUNT; i++) {
	    	PageHolder holder = new PageHolder();
	    	pageHolders[i] = holder;
	    	holder.pageView = inflater.inflate(R.layout.picked_main_page, null);
	    	holder.titleView = (TextView) holder.pageView.findViewById(R.id.picked_main_title);
	    	// Six tiles per page: slots 0 to 4 show items 0 to 4 of the page data, and slot 5 is
	    	// the entry to the channel screen.
	    	holder.containers = new View[6];
	        holder.containers[0] = holder.pageView.findViewById(R.id.picked_main_container_big);
	        holder.containers[1] = holder.pageView.findViewById(R.id.picked_main_container_1);
	        holder.containers[2] = holder.pageView.findViewById(R.id.picked_main_container_2);
	        holder.containers[3] = holder.pageView.findViewById(R.id.picked_main_container_3);
	        holder.containers[4] = holder.pageView.findViewById(R.id.picked_main_container_4);
	        holder.containers[5] = holder.pageView.findViewById(R.id.picked_main_container_5);
	        holder.images = new ImageView[6];
	        holder.titleViews = new TextView[6];
	        holder.titleBackgrounds = new View[6];
	        for (int j = 0; j < 6; j++) {
	            // Each tile gets this fragment as its key listener, so onKey can handle page
	            // changes and Enter.
	            holder.containers[j].setOnKeyListener(this);
	            holder.images[j] = (ImageView) holder.containers[j].findViewById(R.id.picked_main_imageview);
	            holder.titleBackgrounds[j] = holder.containers[j].findViewById(R.id.picked_main_textview_bg);
	            holder.titleViews[j] = (TextView) holder.containers[j].findViewById(R.id.picked_main_textview);
	            // Placeholder title formatted with the slot number, shown until refreshPages
	            // writes the item title.
	            holder.titleViews[j].setText(getResources().getString(R.string.picked_imageview_text, j));
	        }
	        
	        // the last container is the "more" entry of the page
	        holder.images[5].setBackgroundResource(pageIconIds[i]);
	        holder.titleBackgrounds[5].setVisibility(View.GONE);
	        holder.titleViews[5].setVisibility(View.GONE);
	        
	        flipper.addView(holder.pageView);
	        // Focusing a sidebar button switches to its page through onFocusChange.
	        sidebarButtons[i].setOnFocusChangeListener(this);
	    }

        currentIndex = PICKED_PAGE_NEWS;
	    // Only the current page's sidebar button stays activated. This is kept in sync again in
	    // showPage.
	    for (int i = 0; i < PickedMainData.PICKED_PAGE_COUNT; i++) {
	        sidebarButtons[i].setActivated(false);
	    }
		sidebarButtons[currentIndex].setActivated(true);
	    
	    // The result arrives in onDataReceived or onDataFailed. Until then the tiles keep their
	    // placeholders and Enter on an item tile does nothing.
	    RequestCenter.getInstance().requestPicked(this);
	    return rootView;
	}
	
    /**
     * Switches to page when it differs from currentIndex and does nothing otherwise. focusId is
     * the id of the tile the key came from, or 0 from the sidebar; after the animation it picks
     * the tile to focus. For example, down from container_5 on page 0 shows page 1 and focuses its
     * containers[3], and up from container_big on page 1 shows page 0 and focuses containers[1].
     * With 0 no tile matches, so focus stays where it was.
     */
    private void showPage(final int page, final int focusId) {
		if (page != currentIndex) {
			final int previousIndex = currentIndex;
			currentIndex = page;
			// Fills the new page and its neighbours before the animation starts, so the incoming
			// page already shows data if it has arrived.
			refreshPages();
			for (int i = 0; i < PICKED_PAGE_COUNT; i++) {
			    sidebarButtons[i].setActivated(false);
			}
			sidebarButtons[currentIndex].setActivated(true);
			
			Animation anim;
			// Moving to a higher position uses the up animations; moving to a lower one uses the
			// down animations.
			if (previousIndex < currentIndex) {
				anim = AnimationUtils.loadAnimation(getActivity(), R.anim.picked_main_up_show);
			} else {
				anim = AnimationUtils.loadAnimation(getActivity(), R.anim.picked_main_down_show);
			}
			anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }
                public void onAnimationRepeat(Animation animation) {
                }
                public void onAnimationEnd(Animation animation) {
                    if (previousIndex < currentIndex) {
                        if (focusId == R.id.picked_main_container_1 || focusId == R.id.picked_main_container_2) {
                            pageHolders[currentIndex].containers[0].requestFocus();
                        } else if (focusId == R.id.picked_main_container_5) {
                            pageHolders[currentIndex].containers[3].requestFocus();
                        }
                    } else {
                        if (focusId == R.id.picked_main_container_big) {
                            pageHolders[currentIndex].containers[1].requestFocus();
                        } else if (focusId == R.id.picked_main_container_3) {
                            pageHolders[currentIndex].containers[5].requestFocus();
                        }
                    }
                }
			});
			flipper.setInAnimation(anim);
			if (previousIndex < currentIndex) {
			    flipper.setOutAnimation(getActivity(), R.anim.picked_main_up_disappear);
                flipper.setDisplayedChild(currentIndex);
			} else {
                flipper.setOutAnimation(getActivity(), R.anim.picked_main_down_disappear);
                flipper.setDisplayedChild(currentIndex);
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			switch(v.getId()) {
				case R.id.picked_main_sidebar_news_imgbtn:
					AnalyticsEvents.trackPickedSidebarSelect(getActivity(), PICKED_PAGE_NEWS);
	                showPage(PICKED_PAGE_NEWS, 0);
	                break;
				case R.id.picked_main_sidebar_ent_imgbtn:
					AnalyticsEvents.trackPickedSidebarSelect(getActivity(), PICKED_PAGE_ENT);
                    showPage(PICKED_PAGE_ENT, 0);
                    break;
				case R.id.picked_main_sidebar_sports_imgbtn:
					AnalyticsEvents.trackPickedSidebarSelect(getActivity(), PICKED_PAGE_SPORTS);
                    showPage(PICKED_PAGE_SPORTS, 0);
                    break;
				case R.id.picked_main_sidebar_car_imgbtn:
					AnalyticsEvents.trackPickedSidebarSelect(getActivity(), PICKED_PAGE_CAR);
                    showPage(PICKED_PAGE_CAR, 0);
                    break;
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		final int id = v.getId();
		// Only key-down is handled. Key-up and unhandled keys return false, so default focus
		// movement still applies.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
    		switch (keyCode) {
    			case KeyEvent.KEYCODE_DPAD_UP:
    				// Up leaves the page only from container_big or container_3, and only when a
    				// lower position exists.
    				if (currentIndex != PICKED_PAGE_NEWS) {
    					if (id == R.id.picked_main_container_big || id == R.id.picked_main_container_3) {
    					    focusProxy1.requestFocus();
    						showPage(currentIndex - 1, id);
    						return true;
    					}
    				}
			    	break;
    			case KeyEvent.KEYCODE_DPAD_DOWN:
    				// Down leaves the page only from container_1, container_2 or container_5, and
    				// only when a higher position exists.
    				if (currentIndex != PICKED_PAGE_CAR) {
    					if (id == R.id.picked_main_container_1 
    							|| id == R.id.picked_main_container_2
    							|| id == R.id.picked_main_container_5) {
    					    focusProxy2.requestFocus();
    						showPage(currentIndex + 1, id);
    						return true;
    					}
    				}
			    	break;
    			case KeyEvent.KEYCODE_DPAD_RIGHT:
    				// Right from these tiles focuses the current page's sidebar button. Because
    				// that page is already current, the resulting showPage call changes nothing.
    				if (id == R.id.picked_main_container_3 
							|| id == R.id.picked_main_container_4
    						|| id == R.id.picked_main_container_5) {
    					sidebarButtons[currentIndex].requestFocus();
    					return true;
    				}
			    	break;
			    case KeyEvent.KEYCODE_DPAD_CENTER:
			    case KeyEvent.KEYCODE_ENTER:
			        // The more tile opens the channel screen with the current page's channel id;
			        // for example, position 2 passes 21.
			        if (id == R.id.picked_main_container_5) {
			        	AnalyticsEvents.trackPickedMoreClick(getActivity(), currentIndex);
			            int channelId = PickedMainData.mPageIds[currentIndex];
			            Intent intent = new Intent(getActivity(), ChannelActivity.class);
			            intent.putExtra("extra_channel_id", channelId);
			            getActivity().startActivity(intent);
			        } else if (id == R.id.picked_main_container_big 
			                || id == R.id.picked_main_container_1 
			                || id == R.id.picked_main_container_2
			                || id == R.id.picked_main_container_3
			                || id == R.id.picked_main_container_4) {
			            // Maps the tile id to the item index it shows, from 0 for container_big to
			            // 4 for container_4.
			            int dataIndex = 0;
			            switch (id) {
			                case R.id.picked_main_container_big:
			                    dataIndex = 0;
			                    break;
			                case R.id.picked_main_container_1:
                                dataIndex = 1;
                                break;
			                case R.id.picked_main_container_2:
                                dataIndex = 2;
                                break;
			                case R.id.picked_main_container_3:
                                dataIndex = 3;
                                break;
			                case R.id.picked_main_container_4:
                                dataIndex = 4;
                                break;
			            }
			            // data may not be loaded yet
			            PickedMainPageData pageData = pickedData == null ? null : pickedData.mPickedPageDatas[currentIndex];
			            // Nothing opens while the data is missing, when the response had no page
			            // for this position, or when the page has fewer items than the slot index.
			            if (pageData == null || dataIndex >= pageData.mItemDatas.size()) {
			                break;
			            }
			            PickedMainItemData data = pageData.mItemDatas.get(dataIndex);
			            AnalyticsEvents.trackPickedVideoClick(getActivity(), data.mTitle);
			            Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
			            intent.putExtra("extra_video_id", data.mVid);
			            intent.putExtra("extra_video_title", data.mTitle);
			            intent.putExtra("extra_video_description", data.mTitle);
			            intent.putExtra("extra_video_playurl", data.mIpadUrl);
			            startActivity(intent);
			        }
			        break;
    		}
		}
		return false;
	}
	
	/**
	 * Fills only the current page and its direct neighbours: position 0 gives pages 0 and 1,
	 * position 2 gives 2, 1 and 3, and position 3 gives 3 and 2. It does nothing before data
	 * arrives, and logs a card-open event on each call that has data.
	 */
	private void refreshPages() {
	    if (pickedData != null) {
	        List<Integer> needCacheIds = new ArrayList<Integer>();
            needCacheIds.add(currentIndex);
            if (currentIndex > 0) {
                needCacheIds.add(currentIndex - 1);
            }
            if (currentIndex < PICKED_PAGE_CAR) {
                needCacheIds.add(currentIndex + 1);
            }
            AnalyticsEvents.trackPickedCardOpen(getActivity(), currentIndex);
            for (int needId : needCacheIds) {
                PageHolder holder = pageHolders[needId];
                PickedMainPageData pageData = pickedData.mPickedPageDatas[needId];
                if (holder != null && pageData != null) {
                    // Each page is filled at most once per response. lastFetchTime starts at 0 and
                    // is set to the response's fetch time, so only a later response refills the
                    // page.
                    if (holder.lastFetchTime < pickedData.mDataFetchTime) {
                        holder.lastFetchTime = pickedData.mDataFetchTime;
                        holder.titleView.setText(pageData.mTitle);
                        // At most five items fill slots 0 to 4. Slot 5 stays the more tile, and
                        // slots past the item count keep their earlier text and image.
                        final int count = Math.min(pageData.mItemDatas.size(), 5);
                        for (int i = 0; i < count; i++) {
                            PickedMainItemData itemData = pageData.mItemDatas.get(i);
                            imageLoader.display(holder.images[i], itemData.mPic);
                            holder.titleViews[i].setText(itemData.mTitle);
                        }
                        
                    }
                } else {
                    continue;
                }
            }
        }
	}

    @Override
    public final void onDataReceived(VDRequestStruct struct) {
        Logger.log("PickedMainFragment", "onRequestSuccess");
        // Replaces any earlier data; pages already filled are refilled only if this response has a
        // later fetch time.
        pickedData = (PickedMainData) struct.model;
        refreshPages();
    }

    @Override
    public final void onDataFailed() {
        Logger.log("PickedMainFragment", "onRequestFail");
    }
    
    /**
     * Views of one flipper page, plus the fetch time of the data they last showed.
     */
    public final class PageHolder {
        public long lastFetchTime;
    	public View pageView;
    	public TextView titleView;
    	public View[] containers;
    	public ImageView[] images;
    	public TextView[] titleViews;
    	public View[] titleBackgrounds;
    }
}
