/*
 * Shows the videos of one channel in a focus grid and opens a detail screen for the chosen one.
 * onCreate reads the channel id, picks a header icon, attaches a ChannelAdapter and asks
 * RequestCenter for the channel's data, with this activity as the callback. onDataReceived stores
 * the reply and hands it to the adapter. onItemClick later reads that stored list by grid
 * position. Page and session events go to the analytics agent from onResume and onPause.
 */
package com.sina.sinavideotv.channel;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.sina.sinavideo.core.v2.struct.VDRequestStruct;
import com.sina.sinavideo.util.Logger;
import com.sina.sinavideotv.AnalyticsEvents;
import com.sina.sinavideotv.R;
import com.sina.sinavideotv.picked.PickedMainData;
import com.sina.sinavideotv.play.VideoDetailActivity;
import com.sina.sinavideotv.request.BaseRequestActivity;
import com.sina.sinavideotv.request.RequestCenter;
import com.sina.sinavideotv.widget.FocusedGridView;
import com.sina.sinavideotv.widget.FocusHelper.FocusListener;
import com.umeng.analytics.MobclickAgent;

/**
 * 频道界面
 * 
 */
public class ChannelActivity extends BaseRequestActivity implements FocusListener {
	private FocusedGridView gridView;
	private ChannelAdapter adapter;
	private int channelId;

	private ImageView titleImage;
	/**
	 * Indexed by the position PickedMainData returns for the channel id, so the entry order
	 * follows that position order.
	 */
	private int[] channelHeaderIcons = new int[] { R.drawable.channel_header_news,
			R.drawable.channel_header_ent, R.drawable.channel_header_sports,
			R.drawable.channel_header_car };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_activity);

		// Falls back to 0 when the launching intent carries no channel id.
		channelId = getIntent().getIntExtra("extra_channel_id", 0);

		titleImage = (ImageView) findViewById(R.id.channel_title_imageview);
		int channelPos = PickedMainData.getPosByChannelId(channelId);
		// A negative position leaves the title image as the layout defines it.
		if (channelPos >= 0) {
			titleImage.setImageResource(channelHeaderIcons[channelPos]);
		}

		gridView = (FocusedGridView) findViewById(R.id.channel_gridview);
		adapter = new ChannelAdapter(this, gridView);
		gridView.setAdapter(adapter);

		gridView.requestFocus();
		gridView.setFocusListener(this);

		// The reply arrives later through onDataReceived or onDataFailed.
		RequestCenter.getInstance().requestChannel(channelId, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChannelActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChannelActivity");
		MobclickAgent.onPause(this);
	}

	private ChannelData channelData;

	@Override
	public final void onDataReceived(final VDRequestStruct rs) {
		channelData = (ChannelData) rs.model;
		// The adapter reads the list only on its next getView, so it is notified after the data is
		// set.
		adapter.setChannelData(channelData);
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onDataFailed() {
		// Failure is only logged. The grid keeps what it showed, which is empty if no data has
		// arrived yet.
		Logger.log("ChannelActivity", "onRequestFail");
	}

	@Override
	public final void onItemSelected(int position) {
	}

	@Override
	public final void onItemClick(int position) {
		// The grid position equals the list index because the adapter binds items in list order.
		ChannelItemData item = channelData.mChannelItemDatas.get(position);
		// 统计
		AnalyticsEvents.trackChannelVideoClick(this, item.mTitle);

		Intent intent = new Intent(this, VideoDetailActivity.class);
		intent.putExtra("extra_video_id", item.mVid);
		intent.putExtra("extra_video_title", item.mTitle);
		intent.putExtra("extra_video_description", item.mSubTitle);
		intent.putExtra("extra_video_playurl", item.mIpadUrl);
		startActivity(intent);
	}
}
