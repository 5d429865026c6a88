/*
 * Model for the items of one channel. ChannelDataParser fills mChannelItemDatas, and the channel
 * screen and its adapter read it by position.
 */
package com.sina.sinavideotv.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.sina.sinavideo.core.v2.struct.VDBaseModel;

import java.util.ArrayList;

public class ChannelData extends VDBaseModel {
    private static final long serialVersionUID = 1L;
    /**
     * Null until a parser assigns it. The parser always assigns a new list, which is empty when
     * the data array is empty.
     */
    public ArrayList<ChannelItemData> mChannelItemDatas;

    public static final Parcelable.Creator<ChannelData> CREATOR = new Parcelable.Creator<ChannelData>() {
        @Override
        public final ChannelData createFromParcel(Parcel source) {
            return new ChannelData();
        }

        @Override
        public final ChannelData[] newArray(int size) {
            return null;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
