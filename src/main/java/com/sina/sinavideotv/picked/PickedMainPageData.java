/*
 * Holds one picked page as PickedMainParser reads it: its channel id, mMouldId, title and items in
 * response order.
 */
package com.sina.sinavideotv.picked;

import android.os.Parcel;
import android.os.Parcelable;

import com.sina.sinavideo.core.v2.struct.VDBaseModel;

import java.util.ArrayList;

public class PickedMainPageData extends VDBaseModel {
    private static final long serialVersionUID = 1L;
    
    public String mMouldId;
    public String mTitle;
    public int mChannelId;
    /**
     * Kept in JSON order; PickedMainFragment shows only the first five, one per item tile.
     */
    public ArrayList<PickedMainItemData> mItemDatas;
    
    public static final Parcelable.Creator<PickedMainPageData> CREATOR = new Parcelable.Creator() {
        public final Object createFromParcel(Parcel parcel) {
            return new PickedMainPageData();
        }

        public final Object[] newArray(int size) {
            return null;
        }
    };
    
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
    }
}
