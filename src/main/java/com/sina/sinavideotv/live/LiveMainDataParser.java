/*
 * Turns the live schedule JSON into a LiveMainData. The keys of the root's "data" object are date
 * groups, sorted so that the two fixed labels come first and numeric keys follow by value. Each
 * key's array becomes one LiveMainDateData, and its items are appended to a single flat item list.
 * Each group records where its items start in that flat list and how many it has, so list
 * positions can be mapped back to groups. Input that is not a JSON object gives null.
 */
package com.sina.sinavideotv.live;

import com.sina.sinavideo.core.v2.struct.VDBaseModel;
import com.sina.sinavideo.core.v2.struct.VDBaseRequest;
import com.sina.sinavideo.core.v2.struct.VDRequestStruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LiveMainDataParser extends VDBaseRequest {

	/**
	 * Orders date keys by a sort key: the first fixed label maps to 0, the second to 1, and any
	 * other key is parsed as an integer, so both labels sort ahead of numeric keys. A key that is
	 * neither label nor numeric throws NumberFormatException, which aborts the whole parse.
	 */
	static final class DateKeyComparator implements Comparator {

		private static int toSortKey(String dateString) {
			int ret = 0;
			if (dateString.equals("今天")) {
				ret = 0;
			} else if (dateString.equals("明天")) {
				ret = 1;
			} else {
				ret = Integer.valueOf(dateString);
			}
			return ret;
		}
		
		@Override
		public final int compare(Object lhs, Object rhs) {
			String d0 = (String) lhs;
			String d1 = (String) rhs;
			return toSortKey(d0) - toSortKey(d1);
		}
	}
	
	@Override
	protected final VDBaseModel parse(Object rawData, VDRequestStruct.eVDBaseRequestRawDataType rawType) throws Exception {
		// Stays null unless the raw type is Json and the data is a JSONObject, so callers get null
		// for any other input.
		LiveMainData ret = null;
		
		if (rawType == VDRequestStruct.eVDBaseRequestRawDataType.Json && rawData instanceof JSONObject) {
			ret = new LiveMainData();
			ret.mDataFetchTime = System.currentTimeMillis();
			ret.mLiveDateDatas = new ArrayList<LiveMainDateData>();
			ret.mLiveItemDatas = new ArrayList<LiveMainItemData>();
			ret.mLastSingle = false;
			
			JSONObject root = (JSONObject) rawData;
			JSONObject data = (JSONObject) root.get("data");
			
			List<String> keys = new ArrayList<String>();
			// Keys are copied into a list because JSONObject gives them in no defined order; the
			// sort fixes the sidebar order.
			Iterator it = data.keys();			
			while (it.hasNext()) {
				String next = (String) it.next();
				keys.add(next);
			}
			Collections.sort(keys, new DateKeyComparator());
			
			for (String date : keys) {
				JSONArray array = data.getJSONArray(date);
				int N = array.length();
				LiveMainDateData dateData = new LiveMainDateData();	
				ret.mLiveDateDatas.add(dateData);

				dateData.mDateValue = date;
				if (date.equals("今天") || date.equals("明天")) {
					dateData.mDateTitle = date;
				} else {
					// Keys of eight or more characters are read as yearMonthDay digits: characters
					// 4–5 and 6 onward give "MM.dd". Shorter keys are shown unchanged.
					if (date.length() >= 8) {
						dateData.mDateTitle = String.format("%1$s.%2$s",
								date.substring(4, 6), date.substring(6));
					} else {
						dateData.mDateTitle = date;
					}
				}
				
				if (date.equals("今天") || date.equals("明天")) {
					dateData.mDateTitle2 = date;
				} else {
					if (date.length() >= 8) {
						// Integer.valueOf drops leading zeros, so month 05 and day 07 become 5月7日.
						dateData.mDateTitle2 = String.format("%1$d月%2$d日",
								Integer.valueOf(date.substring(4, 6)), Integer.valueOf(date.substring(6)));
					} else {
						dateData.mDateTitle2 = date;
					}
				}

				// The start index is the flat list size before this group's items are added:
				// groups of 3 and then 2 items start at 0 and 3.
				dateData.mItemStartPos = ret.mLiveItemDatas.size();
				dateData.mItemCount = N;
				
				for (int i = 0; i < N; i++) {
					JSONObject item = (JSONObject) array.get(i);
					LiveMainItemData itemData = new LiveMainItemData();
					ret.mLiveItemDatas.add(itemData);
					
					// A missing "android" or "iphone" key leaves that URL null and reads the rest.
					try {
						itemData.mAndroidUrl = item.optString("android", null);
						itemData.mIOSUrl = item.optString("iphone", null);
						// A missing "ovx" key throws here after both optional URLs are set,
						// leaving mOvxUrl null; the fragment will not start playback for such an
						// item.
						itemData.mOvxUrl = item.getString("ovx");
					} catch (Exception e) {
						// Nothing to do here..
					}
					try {
						// A missing or non-boolean "is_top" leaves mIsTop false.
						itemData.mIsTop = item.getBoolean("is_top");
					} catch (Exception e) {
						// Nothing to do here..
					}
					// These keys are required: any one missing throws a JSONException out of
					// parse, discarding the whole result.
					itemData.mTitle = item.getString("title");
					itemData.mSubTitle = item.getString("subtitle");
					itemData.mVid = item.getString("vid");
					itemData.mBeginTime = item.getString("begtime");
					itemData.mEndTime = item.getString("endtime");
					itemData.mLiveType = item.getString("livetype");
					itemData.mPic = item.getString("pic");
					itemData.mLiveInfoPic = item.getString("liveinfopic");
					itemData.mLiveInfoDesc = item.getString("liveinfodesc");
					itemData.mNumber = item.getInt("num");
					itemData.mStatus = item.getInt("status");
					itemData.mSystime = item.getString("systime");
					itemData.mSubscribe = item.getInt("subscribe");
					itemData.mSourceType = item.getInt("source_type");
									
					// The value is read as text first so that an empty or "null" value skips the
					// block before getJSONObject, which needs a real object.
					String dataString = item.getString("sportdata");
					if (!isNullOrEmpty(dataString)) {
						JSONObject sportData = item.getJSONObject("sportdata");
						itemData.mSportData = new LiveMainSportData();
						itemData.mSportData.mTeam1 = sportData.getString("team1");
						itemData.mSportData.mTeam2 = sportData.getString("team2");
						itemData.mSportData.mTeamLogo1 = sportData.getString("logo1");
						itemData.mSportData.mTeamLogo2 = sportData.getString("logo2");
						// Sport data is kept only when both team names and both logos are
						// non-empty; otherwise the item carries none.
						if (isNullOrEmpty(itemData.mSportData.mTeam1) ||
								isNullOrEmpty(itemData.mSportData.mTeam2) ||
								isNullOrEmpty(itemData.mSportData.mTeamLogo1) ||
								isNullOrEmpty(itemData.mSportData.mTeamLogo2)) {
							itemData.mSportData = null;
						}
					}
				}
			}

			// With no date keys the lists stay empty. mLastSingle is true only when the last group
			// has exactly one item.
			int lastN = ret.mLiveDateDatas.isEmpty() ? 0
					: ret.mLiveDateDatas.get(ret.mLiveDateDatas.size() - 1).mItemCount;
			if (lastN == 1) {
				ret.mLastSingle = true;
			}
		}
		
		return ret;
	}
	
	private static boolean isNullOrEmpty(String s) {
		// The literal text "null" counts as empty, just as null and the empty string do.
		return (s == null || s.length() == 0 || s.equals("null"));
	}
}
