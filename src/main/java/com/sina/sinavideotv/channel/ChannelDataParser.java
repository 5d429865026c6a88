package com.sina.sinavideotv.channel;

import com.sina.sinavideo.core.v2.struct.VDBaseModel;
import com.sina.sinavideo.core.v2.struct.VDBaseRequest;
import com.sina.sinavideo.core.v2.struct.VDRequestStruct;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 频道数据解析
 */
public final class ChannelDataParser extends VDBaseRequest {

    @Override
    protected final VDBaseModel parse(final Object rawData,
            final VDRequestStruct.eVDBaseRequestRawDataType rawType) throws Exception {
        ChannelData hotPlayData = null;

        // Any other raw type returns null rather than throwing, so callers get a null model.
        if (rawType == VDRequestStruct.eVDBaseRequestRawDataType.Json && rawData instanceof JSONObject) {
            JSONObject jo = (JSONObject) rawData;
            hotPlayData = new ChannelData();
            hotPlayData.mChannelItemDatas = new ArrayList<ChannelItemData>();
            // getJSONArray throws if "data" is missing or not an array, which ends the whole
            // parse.
            JSONArray jaItems = jo.getJSONArray("data");

            for (int i = 0, len = jaItems.length(); i < len; i++) {
                // resolve each item
                JSONObject item = (JSONObject) jaItems.get(i);
                ChannelItemData hotPlayItem = new ChannelItemData();
                // The item is added before its fields are read. A missing key still throws out of
                // parse, so no partial list is returned.
                hotPlayData.mChannelItemDatas.add(hotPlayItem);
                // resolve attribute
                hotPlayItem.mFetchData = item.getString("fetchData");
                hotPlayItem.mIpadUrl = item.getString("ipad_url");
                hotPlayItem.mVid = item.getString("vid");
                hotPlayItem.mTitle = item.getString("title");
                hotPlayItem.mSubTitle = item.getString("subtitle");
                hotPlayItem.mPic = item.getString("pic");
                hotPlayItem.mUrl = item.getString("url");
                // num and isplay must be numeric. getString on the other keys also accepts
                // non-string values and converts them to text.
                hotPlayItem.mNumber = item.getInt("num");
                hotPlayItem.mComment = item.getString("comment");
                hotPlayItem.mForward = item.getString("forward");
                hotPlayItem.mIsPlay = item.getInt("isplay");
            }
        }

        return hotPlayData;
    }

}
