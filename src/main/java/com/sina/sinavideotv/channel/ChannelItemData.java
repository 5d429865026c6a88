/*
 * Holds the fields of one channel video as ChannelDataParser reads them from JSON: text, image and
 * link strings plus two integers.
 */
package com.sina.sinavideotv.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.sina.sinavideo.core.v2.struct.VDBaseModel;

public class ChannelItemData  extends VDBaseModel
{
	     private static final long serialVersionUID = 1L;
		/**
		 * Read from the item's num field.
		 */
		public int mNumber;

		public String mFetchData;

		public String mVid;

		/**
		 * Passed on as the play URL when the item is clicked in ChannelActivity.
		 */
		public String mIpadUrl;

		public String mTitle;
		
		public String mSubTitle;
		
		/**
		 * Poster URL that the grid cell loads through ImageLoader.
		 */
		public String mPic;
		
		/**
		 * Read from the item's isplay integer field.
		 */
		public int mIsPlay;
		
		public String mUrl;
		
		public String mComment;
		
		public String mForward;
		
		public static final Parcelable.Creator<ChannelItemData> CREATOR = new Parcelable.Creator<ChannelItemData>() {
	        @Override
	        public final ChannelItemData createFromParcel(Parcel source) {
	        	return new ChannelItemData();
	        }

	        @Override
	        public final ChannelItemData[] newArray(int size) {
	            return null;
	        }
	    };
	    @Override
		public int describeContents()
		{
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) 
		{
	        
	    }
}
