/*
 * Turns a chat-list JSON response into a ChatListData with one ChatItemData per dataList entry,
 * keeping the entries in their JSON order. Any other raw data type yields null.
 */
package com.sina.sinavideotv.livedetail;

import com.sina.sinavideo.core.v2.struct.VDBaseModel;
import com.sina.sinavideo.core.v2.struct.VDBaseRequest;
import com.sina.sinavideo.core.v2.struct.VDRequestStruct;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChatListParser extends VDBaseRequest {

    @Override
    protected final VDBaseModel parse(Object rawData,
            VDRequestStruct.eVDBaseRequestRawDataType rawDataType) throws Exception {
        ChatListData chatListData = null;
        // Both checks must hold; for anything else the method returns null rather than throwing.
        if ((rawDataType == VDRequestStruct.eVDBaseRequestRawDataType.Json)
                && ((rawData instanceof JSONObject))) {
            chatListData = new ChatListData();
            JSONObject jsonObject = (JSONObject) rawData;
            // Each get call throws when its key is missing or holds the wrong type, so one absent
            // field fails the whole parse.
            chatListData.mInterval = jsonObject.getInt("interval");
            chatListData.mStatus = jsonObject.getInt("status");
            chatListData.mSeqNumber = jsonObject.getString("seq");
            chatListData.mChannel = jsonObject.getString("channel");
            chatListData.mChatList = new ArrayList<ChatItemData>();
            JSONArray dataList = jsonObject.getJSONArray("dataList");
            int length = dataList.length();
            for (int i = 0; i < length; i++) {
                // Each entry must be a JSON object; any other element makes the cast throw.
                JSONObject itemObject = (JSONObject) dataList.get(i);
                ChatItemData itemData = new ChatItemData();
                // Adding the item before its fields are set is harmless: if a getter throws, the
                // exception leaves parse and the partly filled list is never returned.
                chatListData.mChatList.add(itemData);
                itemData.mTime = itemObject.getLong("time");
                itemData.mNickName = itemObject.getString("nickname");
                itemData.mUserId = itemObject.getString("userId");
                itemData.mSeq = itemObject.getString("seq");
                itemData.mPic = itemObject.getString("pic");
                itemData.mType = itemObject.getInt("type");
                itemData.mChannel = itemObject.getString("channel");
                itemData.mMsg = itemObject.getString("msg");
            }
        }
        return chatListData;
    }
}
