/*
 * Holds one entry of the live schedule, filled by the parser and passed to the player activity
 * inside an Intent as a Parcelable.
 */
package com.sina.sinavideotv.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.sina.sinavideo.core.v2.struct.VDBaseModel;

public class LiveMainItemData extends VDBaseModel {
	
	public static final String TAG = "LiveMainItemData";
	private static final long serialVersionUID = 1L;
	public static final int SOURCE_TYPE_NOTLIVE = 3;
	
	/**
	 * Stream URL the fragment requires before it starts playback; null when the source left it
	 * out.
	 */
	public String mOvxUrl; 
	
	public String mIOSUrl; 
	public boolean mIsTop; 
	public String mSubTitle; 
	public String mVid; 
	public String mBeginTime; 
	public String mEndTime; 
	public String mLiveType;
	public String mPic; 
	public String mLiveInfoPic; 
	public String mLiveInfoDesc; 
	public int mNumber; 
	public int mStatus;
	/**
	 * Server time text in yyyy-MM-dd HH:mm:ss; LiveTimeManager compares it with its sync time to
	 * decide whether this item belongs to the current data.
	 */
	public String mSystime; 
	public int mSubscribe; 
	public int mSourceType;
	
	public String mAndroidUrl;
	public String mTitle;
	public LiveMainSportData mSportData;
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads values in exactly the order writeToParcel writes them, twelve strings and then four
	 * ints. Changing one side without the other shifts every later value.
	 */
	public static final Parcelable.Creator<LiveMainItemData> CREATOR = new Creator() {

		public LiveMainItemData createFromParcel(Parcel in) {
			LiveMainItemData item = new LiveMainItemData();
			item.mAndroidUrl = in.readString();
			item.mOvxUrl = in.readString();
			item.mIOSUrl = in.readString();
			item.mTitle = in.readString();
			item.mSubTitle = in.readString();
			item.mVid = in.readString();
			item.mEndTime = in.readString();
			item.mLiveType = in.readString();
			item.mPic = in.readString();
			item.mLiveInfoPic = in.readString();
			item.mLiveInfoDesc = in.readString();
			item.mSystime = in.readString();
			item.mNumber = in.readInt();
			item.mStatus = in.readInt();
			item.mSubscribe = in.readInt();
			item.mSourceType = in.readInt();
			return item;
		}

		public LiveMainItemData[] newArray(int size) {
			return null;
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mAndroidUrl);
		dest.writeString(mOvxUrl);
		dest.writeString(mIOSUrl);
		dest.writeString(mTitle);
		dest.writeString(mSubTitle);
		dest.writeString(mVid);
		dest.writeString(mEndTime);
		dest.writeString(mLiveType);
		dest.writeString(mPic);
		dest.writeString(mLiveInfoPic);
		dest.writeString(mLiveInfoDesc);
		dest.writeString(mSystime);
		dest.writeInt(mNumber);
		dest.writeInt(mStatus);
		dest.writeInt(mSubscribe);
		dest.writeInt(mSourceType);
	}

}
