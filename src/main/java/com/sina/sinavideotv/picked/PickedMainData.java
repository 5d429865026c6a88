/*
 * Holds the picked-content response as four page slots, indexed by the PICKED_PAGE constants, plus
 * the time it was parsed.
 */
package com.sina.sinavideotv.picked;

import android.os.Parcel;
import android.os.Parcelable;

import com.sina.sinavideo.core.v2.struct.VDBaseModel;

public class PickedMainData extends VDBaseModel {
	private static final long serialVersionUID = 1L;
	
	public static final int PICKED_PAGE_NEWS = 0;
	public static final int PICKED_PAGE_ENT = 1;
	public static final int PICKED_PAGE_SPORTS = 2;
	public static final int PICKED_PAGE_CAR = 3;
	public static final int PICKED_PAGE_COUNT = 4;
	
	public PickedMainPageData[] mPickedPageDatas;
	
	/**
	 * Set by PickedMainParser at parse time; PickedMainFragment compares it with each page's last
	 * fill time.
	 */
	public long mDataFetchTime;

	/**
	 * Channel id for each page position. getPosByChannelId scans it in order, so 21 maps to
	 * position 2 and an unlisted id maps to -1.
	 */
	public static final int[] mPageIds = {22, 19, 21, 34};
	
	public static int getPosByChannelId(int channelId) {
		for (int i = 0; i < PICKED_PAGE_COUNT; i++) {
			if (mPageIds[i] == channelId) {
				return i;
			}
		}
		return -1;
	}
	
	public static final Parcelable.Creator<PickedMainData> CREATOR = new Parcelable.Creator() {
		public final Object createFromParcel(Parcel parcel) {
			return new PickedMainData();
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
