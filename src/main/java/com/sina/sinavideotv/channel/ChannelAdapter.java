/*
 * Feeds a channel's items into a focus-tracking grid, one inflated cell per item with a poster
 * image and a title. Data is pushed in through setChannelData, and nothing is drawn before that
 * because getCount is zero while the data is null. Each new cell is registered with the grid and
 * gets this adapter as its focus callback. Focus changes then come back to onFocusChange, which
 * shows or hides the cell's highlight through the holder stored as the view's tag.
 */
package com.sina.sinavideotv.channel;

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
import com.sina.sinavideotv.widget.FocusedGridView;

public class ChannelAdapter extends BaseAdapter implements FocusItemView.FocusCallback {
    private FocusedGridView gridView;
    private ChannelData channelData;
    private Context context;

    public ChannelAdapter(Context c, FocusedGridView gridView) {
        context = c;
        this.gridView = gridView;
    }

    public final void setChannelData(final ChannelData data) {
        channelData = data;
    }

    @Override
    public int getCount() {
        // Zero while no data is set, which keeps getView from reading a null list.
        return (channelData != null) ? channelData.mChannelItemDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Only a freshly inflated cell gets a holder, grid registration and callback. A recycled
        // cell keeps the ones it got when first inflated.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.channel_grid_item, null);
            ChannelViewHolder holder = new ChannelViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.channel_gridview_item_imageview);
            holder.titleText = (TextView) view.findViewById(R.id.channel_gridview_item_text);
            holder.focusView = view.findViewById(R.id.channel_gridview_item_focuseview);
            view.setTag(holder);

            FocusItemView itemView = (FocusItemView) view;
            itemView.setFocusable(gridView);
            itemView.setFocusCallback(this);
        } else {
            view = convertView;
        }

        ChannelItemData channelItemData = channelData.mChannelItemDatas.get(position);
        ChannelViewHolder holder = (ChannelViewHolder) view.getTag();
        ImageLoader.getInstance().display(holder.icon, channelItemData.mPic);
        holder.titleText.setText(channelItemData.mTitle);

        FocusItemView itemView = (FocusItemView) view;
        // A recycled view may still carry another position's highlight, so the focus state is
        // reset from the grid on every bind.
        if (gridView.isFocusedAt(position)) {
            itemView.notifyFocusChanged(true);
        } else {
            itemView.notifyFocusChanged(false);
        }

        return view;
    }

    final class ChannelViewHolder {
        public ImageView icon;
        public View focusView;
        public TextView titleText;
    }

    @Override
    public final void onFocusChange(final boolean hasFocus, final FocusItemView itemView) {
        // The holder was stored as the tag in getView, and only views inflated there get this
        // callback.
        ChannelViewHolder holder = (ChannelViewHolder) itemView.getTag();

        if (hasFocus) {
            holder.focusView.setVisibility(View.VISIBLE);
        } else {
            holder.focusView.setVisibility(View.GONE);
        }
    }
}
