/*
 * Holds one date entry of the live schedule, as kept in LiveMainData's date list: two title
 * strings, a date value string, and two integers, mItemCount and mItemStartPos. It carries no
 * logic beyond its Parcelable hooks.
 */
package com.sina.sinavideotv.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.sina.sinavideo.core.v2.struct.VDBaseModel;

public class LiveMainDateData extends VDBaseModel {
    private static final long serialVersionUID = 1L;
    public String mDateTitle;
    public String mDateValue;
    public String mDateTitle2;
    public int mItemCount;
    public int mItemStartPos;

    public static final Parcelable.Creator<LiveMainDateData> CREATOR = new Parcelable.Creator<LiveMainDateData>() {
        @Override
        public final LiveMainDateData createFromParcel(Parcel source) {
            return new LiveMainDateData();
        }

        @Override
        public final LiveMainDateData[] newArray(int size) {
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
