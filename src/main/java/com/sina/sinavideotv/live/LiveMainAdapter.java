/*
 * Binds a live schedule to a focus-tracking list. Each LiveMainItemData becomes a row with a
 * poster, a title, a start time and a live state, plus two team names and logos when it has sports
 * data. When mLastSingle is set, one blank row is appended after the real items. Count, item
 * lookup, view type and binding all treat position equal to the list size as that row.
 * refreshVisibleItems re-checks the live state of on-screen rows through LiveTimeManager, as
 * getView does.
 */
package com.sina.sinavideotv.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.sinavideo.core.cache.ImageLoader;
import com.sina.sinavideotv.R;
import com.sina.sinavideotv.widget.FocusItemView;
import com.sina.sinavideotv.widget.FocusedListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LiveMainAdapter extends BaseAdapter implements FocusItemView.FocusCallback {
    /**
     * Null until setLiveData is called, and getCount reports zero while it is.
     */
    private LiveMainData liveData = null;
    private FocusedListView listView;

    private Context context;

    public LiveMainAdapter(Context c, FocusedListView listView) {
        context = c;
        this.listView = listView;
    }

    public final void setLiveData(final LiveMainData data) {
        liveData = data;
    }

    @Override
    public int getCount() {
        int count = 0;

        if (liveData != null) {
            count = liveData.mLiveItemDatas.size();

            // Example: 5 items with mLastSingle set give 6 rows, and position 5 is the blank row.
            if (liveData.mLastSingle) {
                count++;
            }
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        // The blank row has no data behind it, so it answers null.
        return (liveData.mLastSingle && position == liveData.mLiveItemDatas.size()) ? null
                : liveData.mLiveItemDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        // Checked first so the blank row never indexes the item list, where its position would be
        // out of range.
        if (liveData != null && liveData.mLastSingle
                && position == liveData.mLiveItemDatas.size()) {
            // 末尾的空白占位项
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.live_main_null_item, null);
                ((FocusItemView) view).setFocusable(listView);
            } else {
                // A recycled view here is always a blank row, because getItemViewType gives that
                // row its own type.
                view = convertView;
            }
        } else {
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.live_main_list_item, null);
                LiveMainViewHolder holder = new LiveMainViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.live_main_listview_item_imageview);
                holder.playTimeText = (TextView) view
                        .findViewById(R.id.live_main_listview_item_text_playtime);
                holder.titleText = (TextView) view
                        .findViewById(R.id.live_main_listview_item_text_title);
                holder.focusView = view
                        .findViewById(R.id.live_main_listview_item_focusview);
                holder.liveBackground = view
                        .findViewById(R.id.live_main_listview_item_live_bg);
                holder.textBackground = view
                        .findViewById(R.id.live_main_listview_item_text_bg);
                holder.sportsLayout = view
                        .findViewById(R.id.live_main_listview_item_sports_layout);
                holder.team1Logo = (ImageView) view
                        .findViewById(R.id.live_main_listview_item_picture_team1);
                holder.team2Logo = (ImageView) view
                        .findViewById(R.id.live_main_listview_item_picture_team2);
                holder.team1Name = (TextView) view
                        .findViewById(R.id.live_main_listview_item_text_team1);
                holder.team2Name = (TextView) view
                        .findViewById(R.id.live_main_listview_item_text_team2);
                view.setTag(holder);

                FocusItemView itemView = (FocusItemView) view;
                itemView.setFocusable(listView);
                itemView.setFocusCallback(this);
            } else {
                // For the same reason, a recycled view here is a regular row whose tag holds a
                // holder.
                view = convertView;
            }

            LiveMainItemData itemData = liveData.mLiveItemDatas.get(position);
            LiveMainViewHolder holder = (LiveMainViewHolder) view.getTag();
            ImageLoader.getInstance().display(holder.icon, itemData.mPic);
            holder.titleText.setText(itemData.mTitle);

            // The begin time is parsed as yyyy-MM-dd HH:mm:ss and shown as HH:mm, so a value
            // ending in 20:30:00 shows 20:30. On ParseException the time is left empty.
            try {
                TextView tv = holder.playTimeText;
                String dateTime = itemData.mBeginTime;
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d = formatter.parse(dateTime);
                formatter = new SimpleDateFormat("HH:mm");
                tv.setText(formatter.format(d));
            } catch (ParseException e) {
                e.printStackTrace();
                holder.playTimeText.setText("");
            }

            // The live state is recomputed from LiveTimeManager on every bind, so a recycled row
            // never keeps an earlier row's state.
            updateItemStatus(holder, itemData);

            // The else branch matters because a recycled row may still show another event's teams.
            if (itemData.mSportData != null) {
                holder.sportsLayout.setVisibility(View.VISIBLE);
                holder.team1Name.setText(itemData.mSportData.mTeam1);
                holder.team2Name.setText(itemData.mSportData.mTeam2);

                ImageLoader.getInstance().display(holder.team1Logo, itemData.mSportData.mTeamLogo1);
                ImageLoader.getInstance().display(holder.team2Logo, itemData.mSportData.mTeamLogo2);
            } else {
                holder.sportsLayout.setVisibility(View.GONE);
            }

            FocusItemView itemView = (FocusItemView) view;
            // The highlight is reset from the list's focus on every bind, since recycled views may
            // carry another row's state.
            if (listView.isFocusedAt(position)) {
                itemView.notifyFocusChanged(true);
            } else {
                itemView.notifyFocusChanged(false);
            }
        }

        return view;
    }

    /**
     * When the event has started, the live background is enabled and the start time is hidden, and
     * otherwise the reverse. INVISIBLE keeps the time's space, so the row layout does not shift.
     */
    private static void updateItemStatus(LiveMainViewHolder holder, LiveMainItemData itemData) {
        if (LiveTimeManager.getInstance().isStarted(itemData)) {
            holder.liveBackground.setEnabled(true);
            holder.playTimeText.setVisibility(View.INVISIBLE);
        } else {
            holder.liveBackground.setEnabled(false);
            holder.playTimeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onFocusChange(final boolean hasFocus, final FocusItemView itemView) {
        // Only rows inflated from the regular layout get this callback, so the tag always holds a
        // holder.
        LiveMainViewHolder holder = (LiveMainViewHolder) itemView.getTag();
        if (hasFocus) {
            holder.focusView.setVisibility(View.VISIBLE);
        } else {
            holder.focusView.setVisibility(View.GONE);
        }
    }

    final class LiveMainViewHolder {
        public ImageView icon;
        public TextView playTimeText;
        public TextView titleText;

        public View focusView;
        public View liveBackground;
        public View textBackground;

        public View sportsLayout;
        public ImageView team1Logo;
        public ImageView team2Logo;
        public TextView team1Name;
        public TextView team2Name;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the blank row and type 0 a regular row. Both must stay below the count of 2
        // that getViewTypeCount reports.
        return (liveData != null && liveData.mLastSingle && position == liveData.mLiveItemDatas
                .size()) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Re-runs updateItemStatus for each on-screen row, reading holders from the list's children
     * instead of rebinding through getView.
     */
    public final void refreshVisibleItems() {
        int firstVisiblePos = listView.getFirstVisiblePosition();
        int lastVisiblePos = listView.getLastVisiblePosition();

        // Both the first and the last visible positions are included.
        for (int i = firstVisiblePos; i <= lastVisiblePos; i++) {
            // the trailing placeholder item has no data and no holder
            if (i >= liveData.mLiveItemDatas.size()) {
                break;
            }
            LiveMainItemData itemData = liveData.mLiveItemDatas.get(i);
            // The child index is offset from the first visible position. With rows 3 to 7 on
            // screen, position 5 is child 2.
            LiveMainViewHolder holder = (LiveMainViewHolder) listView
                    .getChildAt(i - firstVisiblePos).getTag();
            updateItemStatus(holder, itemData);
        }
    }
}
