/*
 * The main TV screen, with a sidebar of two buttons and a container that shows either the live
 * fragment (tab 0) or the picked fragment (tab 1). Moving focus onto a sidebar button switches the
 * tab. It starts the update check and sends a statistic on create. It sends the statistic again
 * when the app returns after being in the background for at least five seconds.
 */
package com.sina.sinavideotv;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.sina.sinavideo.util.Logger;
import com.sina.sinavideo.util.ProcessUtils;
import com.sina.sinavideotv.live.LiveMainFragment;
import com.sina.sinavideotv.picked.PickedMainFragment;
import com.sina.sinavideotv.request.RequestCenter;
import com.umeng.analytics.MobclickAgent;

public class TVMainActivity extends Activity implements View.OnFocusChangeListener {
	
	/**
	 * Tab 0 is live and tab 1 is picked; switchTab and requestLiveFocus depend on this numbering.
	 */
	private int currentTab;
	private PickedMainFragment pickedFragment;
	private LiveMainFragment liveFragment;
	private FragmentManager fragmentManager;
	
	private View liveButton,pickedButton;

	private UpdateChecker updateChecker;
	
	/**
	 * Set on back press so that focus changes during teardown cannot switch tabs.
	 */
	private boolean exiting = false;
	private View mainLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.tv_main_activity);
        exiting = false;
        // A new checker, and so a new update request, is started on every create.
        updateChecker = new UpdateChecker();
        updateChecker.start(this);
        
        mainLayout = findViewById(R.id.tv_main_layout);
		liveButton = findViewById(R.id.tv_main_sidebar_live_imgbtn);
		pickedButton = findViewById(R.id.tv_main_sidebar_picked_imgbtn);
		
		liveButton.setOnFocusChangeListener(this);
		pickedButton.setOnFocusChangeListener(this);
		
		mainLayout.setVisibility(View.VISIBLE);
		
		fragmentManager = getFragmentManager();
		// Fragments left in the manager, for example after the activity is recreated, are found
		// again by tag and reused; otherwise new ones are made.
		pickedFragment = (PickedMainFragment)fragmentManager.findFragmentByTag("PickedMainFragment");
		if(pickedFragment == null){
			pickedFragment = new PickedMainFragment();
			Logger.log("TVMainActivity", "PickedMainFragment null");
		}
		
		liveFragment = (LiveMainFragment)fragmentManager.findFragmentByTag("LiveMainFragment");
		if(liveFragment == null){
			liveFragment = new LiveMainFragment();
			Logger.log("TVMainActivity", "LiveMainFragment null");
		}
		
		
		// Start on tab 0; the activated flags of both buttons mirror the current tab.
		currentTab = 0;
		liveButton.setActivated(true);
		pickedButton.setActivated(false);
		liveButton.requestFocus();
		
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Both fragments are removed before the live fragment is added. A reused instance that is
		// still attached is therefore not added twice, and the picked fragment does not stay on
		// screen.
		liveFragment.markFocusPending();
		transaction.remove(liveFragment);
		transaction.remove(pickedFragment);
		transaction.add(R.id.tv_main_fragment_container, liveFragment,"LiveMainFragment");
		transaction.commit();
		
		// Sends the statistic on every create. The five-second rule in onResume does not apply
		// here.
		RequestCenter.getInstance().sendStatistic();
	}
	
	/**
	 * Selecting the current tab does nothing. Otherwise the container's fragment is replaced and
	 * the button activated flags are updated to match.
	 */
	private void switchTab(int tab){
		
		if(currentTab == tab) return;
		
		currentTab = tab;
		
		
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (currentTab == 0) {
			
			transaction.replace(R.id.tv_main_fragment_container, liveFragment, "LiveMainFragment");
			liveButton.setActivated(true);
			pickedButton.setActivated(false);
		}else{
			transaction.replace(R.id.tv_main_fragment_container, pickedFragment, "PickedMainFragment");
			liveButton.setActivated(false);
			pickedButton.setActivated(true);
		}
		transaction.commit();
	}
	
	@Override
	public void onBackPressed(){
		// exiting is set before the fragments are removed, so any focus change caused by the
		// removal is ignored in onFocusChange.
		exiting = true;
		mainLayout.setVisibility(View.GONE);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.remove(liveFragment);
		transaction.remove(pickedFragment);
		transaction.commit();
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only a button gaining focus switches the tab, with no click needed; losing focus and other
	 * views are ignored.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		if (exiting == true)
			return;

		if (!hasFocus)
			return;
		int id = v.getId();
		switch (id) {
		case R.id.tv_main_sidebar_live_imgbtn:
			switchTab(0);
			break;
		case R.id.tv_main_sidebar_picked_imgbtn:
			switchTab(1);
			break;
		}
	}
	
	/**
	 * Static so the state outlives one activity instance and is shared by every instance in the
	 * process. It starts as true, so the first resume never sends a statistic.
	 */
	private static boolean appInForeground = true;
    private static long lastStopTime;
	
	@Override
	protected void onResume ()
	{
		super.onResume();
		
		MobclickAgent.onResume(this);
		
        boolean sendStatistic = false;
		// Sends a statistic only when the app was backgrounded for at least 5,000 ms of
		// elapsedRealtime. For example, a stop at 10,000 and a resume at 16,000 gives 6,000, so it
		// sends; a resume at 13,000 gives 3,000, so it does not.
		if (!appInForeground) {

			long currentTime  = SystemClock.elapsedRealtime();
			if (currentTime - lastStopTime >= 5000) {
				sendStatistic = true;
			}
            appInForeground = true;
            lastStopTime = currentTime;
		}
		
		if (sendStatistic) {
		    RequestCenter.getInstance().sendStatistic();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
    @Override
    protected void onStop ()
    {
        super.onStop();
        // Asks whether the whole app is still in the foreground, so moving to another activity of
        // this app does not count as leaving it.
        appInForeground = ProcessUtils.isAppInForeground(this);
        if (!appInForeground) {
        	lastStopTime = SystemClock.elapsedRealtime();
        }
    }
    
	/**
	 * Does nothing when the picked tab is showing.
	 */
	public final void requestLiveFocus() {
		if (currentTab == 0)
			liveButton.requestFocus();
	}
}
