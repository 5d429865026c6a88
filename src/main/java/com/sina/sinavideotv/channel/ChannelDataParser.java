/*
 * Turns a JSON channel reply into a ChannelData. Only a JSON raw type whose data is a JSONObject
 * is parsed, and any other input yields null. Each element of the data array becomes one
 * ChannelItemData, added in array order, so list positions match array positions.
 */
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
        ChannelData channelData = null;

        if (rawType == VDRequestStruct.eVDBaseRequestRawDataType.Json && rawData instanceof JSONObject) {
            JSONObject jo = (JSONObject) rawData;
            channelData = new ChannelData();
            channelData.mChannelItemDatas = new ArrayList<ChannelItemData>();
            // getJSONArray throws when the key is missing or is not an array. The exception leaves
            // parse, so no partly built model is returned.
            JSONArray jaItems = jo.getJSONArray("data");

            for (int i = 0, len = jaItems.length(); i < len; i++) {
                // resolve each item
                JSONObject item = (JSONObject) jaItems.get(i);
                ChannelItemData itemData = new ChannelItemData();
                // The item is added before its fields are read. Any missing or mistyped field
                // throws out of parse, discarding the whole model together with this half-filled
                // item.
                channelData.mChannelItemDatas.add(itemData);
                // resolve attribute
                itemData.mFetchData = item.getString("fetchData");
                itemData.mIpadUrl = item.getString("ipad_url");
                itemData.mVid = item.getString("vid");
                itemData.mTitle = item.getString("title");
                itemData.mSubTitle = item.getString("subtitle");
                itemData.mPic = item.getString("pic");
                itemData.mUrl = item.getString("url");
                itemData.mNumber = item.getInt("num");
                itemData.mComment = item.getString("comment");
                itemData.mForward = item.getString("forward");
                itemData.mIsPlay = item.getInt("isplay");
            }
        }

        return channelData;
    }

}
