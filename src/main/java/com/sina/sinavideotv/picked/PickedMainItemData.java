/*
 * Holds one picked video as PickedMainParser reads it from a page's item list. PickedMainFragment
 * shows its picture and title on a tile and passes its id, title and mIpadUrl to the video detail
 * screen.
 */
package com.sina.sinavideotv.picked;

import android.os.Parcel;
import android.os.Parcelable;

import com.sina.sinavideo.core.v2.struct.VDBaseModel;

public class PickedMainItemData extends VDBaseModel {
    private static final long serialVersionUID = 1L;
    
    public String mVid;
    public String mTitle;
    public String mPic;
    public String mUrl;
    public int mNumber;
    public String mPicMould;
    /**
     * Sent as the play URL when the tile is opened.
     */
    public String mIpadUrl;
    public int mIsPlay;
    
    public static final Parcelable.Creator<PickedMainItemData> CREATOR = new Parcelable.Creator() {
        public final Object createFromParcel(Parcel parcel) {
            return new PickedMainItemData();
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
