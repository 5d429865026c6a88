/*
 * Turns the picked-content JSON into a PickedMainData. Each element of the top-level data array
 * whose channelid appears in PickedMainData.mPageIds becomes the page at that position, and its
 * own data array is read into items. Non-JSON input yields null.
 */
package com.sina.sinavideotv.picked;

import com.sina.sinavideo.core.v2.struct.VDBaseModel;
import com.sina.sinavideo.core.v2.struct.VDBaseRequest;
import com.sina.sinavideo.core.v2.struct.VDRequestStruct;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PickedMainParser extends VDBaseRequest {

	@Override
	protected final VDBaseModel parse(Object rawData,
                                  VDRequestStruct.eVDBaseRequestRawDataType rawDataType) throws Exception {
		PickedMainData pickedData = null;
		if ((rawDataType == VDRequestStruct.eVDBaseRequestRawDataType.Json)
                && ((rawData instanceof JSONObject))) {
		    pickedData = new PickedMainData();
		    // Always four slots. A position with no matching page in the response stays null, and
		    // PickedMainFragment checks for this before using it.
		    pickedData.mPickedPageDatas = new PickedMainPageData[PickedMainData.PICKED_PAGE_COUNT];
			// Stamped when parsing starts, so a response parsed later carries a later time and
			// PickedMainFragment refills its pages.
			pickedData.mDataFetchTime = System.currentTimeMillis();
			JSONObject jsonObject = (JSONObject) rawData;
			JSONArray pages = jsonObject.getJSONArray("data");
			int length = pages.length();
			for (int i = 0; i < length; i++) {
				// Pages and items must be JSON objects and every key read must be present;
				// otherwise the cast or getter throws and the whole parse fails.
				JSONObject pageObject = (JSONObject) pages.get(i);
				int channelId = pageObject.getInt("channelid");
				int pageIndex = PickedMainData.getPosByChannelId(channelId);
				// Pages with unlisted channel ids are skipped. If two pages share a channel id,
				// the later one replaces the earlier in its slot.
				if (pageIndex >= 0) {
				    PickedMainPageData pageData = new PickedMainPageData();
				    pickedData.mPickedPageDatas[pageIndex] = pageData;
				    pageData.mChannelId = channelId;
				    pageData.mMouldId = pageObject.getString("mouldid");
				    pageData.mTitle = pageObject.getString("title");
				    pageData.mItemDatas = new ArrayList<PickedMainItemData>();
				    JSONArray items = pageObject.getJSONArray("data");
				    int itemLength = items.length();
				    for (int j = 0; j < itemLength; j++) {
				        JSONObject itemObject = (JSONObject) items.get(j);
				        PickedMainItemData itemData = new PickedMainItemData();
				        pageData.mItemDatas.add(itemData);
				        itemData.mIpadUrl = itemObject.getString("ipad_url");
				        itemData.mVid = itemObject.getString("vid");
				        itemData.mTitle = itemObject.getString("title");
				        itemData.mPic = itemObject.getString("pic");
				        itemData.mUrl = itemObject.getString("url");
				        itemData.mNumber = itemObject.getInt("num");
				        itemData.mPicMould = itemObject.getString("picmould");
				        itemData.mIsPlay = itemObject.getInt("isplay");
				    }
				}
			}
		}

		return pickedData;
	}
}
