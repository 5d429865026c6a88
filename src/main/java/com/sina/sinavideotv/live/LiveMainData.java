/*
 * Model for the live schedule: the event rows LiveMainAdapter shows, a list of date entries, the
 * flag that adds a trailing blank row, and a fetch time.
 */
package com.sina.sinavideotv.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.sina.sinavideo.core.v2.struct.VDBaseModel;

import java.util.ArrayList;

public class LiveMainData extends VDBaseModel {
    private static final long serialVersionUID = 1L;
    /**
     * Row data for LiveMainAdapter, where list position equals row position.
     */
    public ArrayList<LiveMainItemData> mLiveItemDatas;
    public ArrayList<LiveMainDateData> mLiveDateDatas;
    /**
     * When true, the adapter appends one blank row after mLiveItemDatas and counts it in getCount.
     */
    public boolean mLastSingle;
    public long mDataFetchTime;

    public static final Parcelable.Creator<LiveMainData> CREATOR = new Parcelable.Creator<LiveMainData>() {
        @Override
        public final LiveMainData createFromParcel(Parcel source) {
            return new LiveMainData();
        }

        @Override
        public final LiveMainData[] newArray(int size) {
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
