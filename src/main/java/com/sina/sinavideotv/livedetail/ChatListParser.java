package com.sina.sinavideotv.livedetail;

import com.sina.sinavideo.core.v2.struct.VDBaseModel;
import com.sina.sinavideo.core.v2.struct.VDBaseRequest;
import com.sina.sinavideo.core.v2.struct.VDRequestStruct;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds ChatListData from the chat list JSON.
 */
public final class ChatListParser extends VDBaseRequest {

    @Override
    protected final VDBaseModel parse(Object rawData,
            VDRequestStruct.eVDBaseRequestRawDataType rawDataType) throws Exception {
        ChatListData localChatListData = null;
        // Returns null unless the raw data is a JSON object.
        if ((rawDataType == VDRequestStruct.eVDBaseRequestRawDataType.Json)
                && ((rawData instanceof JSONObject))) {
            localChatListData = new ChatListData();
            JSONObject jsonObject = (JSONObject) rawData;
            // Each key is read with a get method, so a missing or mistyped key throws
            // JSONException and the whole parse fails.
            localChatListData.mInterval = jsonObject.getInt("interval");
            localChatListData.mStatus = jsonObject.getInt("status");
            localChatListData.mSeqNumber = jsonObject.getString("seq");
            localChatListData.mChannel = jsonObject.getString("channel");
            localChatListData.mChatList = new ArrayList<ChatItemData>();
            JSONArray localJSONArray = jsonObject.getJSONArray("dataList");
            int length = localJSONArray.length();
            // Items keep the array order. DanmakuActivity takes the first and last entries as the
            // time span of the batch.
            for (int i = 0; i < length; i++) {
                JSONObject localJSONObjectItem = (JSONObject) localJSONArray.get(i);
                ChatItemData itemData = new ChatItemData();
                localChatListData.mChatList.add(itemData);
                itemData.mTime = localJSONObjectItem.getLong("time");
                itemData.mNickName = localJSONObjectItem.getString("nickname");
                itemData.mUserId = localJSONObjectItem.getString("userId");
                itemData.mSeq = localJSONObjectItem.getString("seq");
                itemData.mPic = localJSONObjectItem.getString("pic");
                itemData.mType = localJSONObjectItem.getInt("type");
                itemData.mChannel = localJSONObjectItem.getString("channel");
                itemData.mMsg = localJSONObjectItem.getString("msg");
            }
        }
        return localChatListData;
    }
}
