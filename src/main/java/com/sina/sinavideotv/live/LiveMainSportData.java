/*
 * Holds both team names and both logo values for a sports item; the parser keeps an instance only
 * when all four are non-empty.
 */
package com.sina.sinavideotv.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.sina.sinavideo.core.v2.struct.VDBaseModel;

public class LiveMainSportData extends VDBaseModel {

	private static final long serialVersionUID = 1L;

	public String mTeam1;
	public String mTeam2;
	public String mTeamLogo1;
	public String mTeamLogo2;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writing nothing and reading back an empty instance keeps the two parcel sides in step.
	 */
	public static final Parcelable.Creator<LiveMainSportData> CREATOR = new Creator() {

		@Override
		public LiveMainSportData createFromParcel(Parcel source) {
			return new LiveMainSportData();
		}

		@Override
		public LiveMainSportData[] newArray(int size) {
			return null;
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

}
