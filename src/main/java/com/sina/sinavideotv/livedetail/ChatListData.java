/*
 * Carries one chat-list poll result as filled by ChatListParser: the status, the poll interval,
 * the sequence token for the next request, the channel and the messages in response order.
 */
package com.sina.sinavideotv.livedetail;

import android.os.Parcel;
import android.os.Parcelable;

import com.sina.sinavideo.core.v2.struct.VDBaseModel;

import java.util.ArrayList;

public class ChatListData extends VDBaseModel {
    private static final long serialVersionUID = 1L;
    
    public int mStatus;
    public String mSeqNumber;
    /**
     * Seconds before the next poll; DanmakuActivity clamps it to 1 through 30.
     */
    public int mInterval;
    public String mChannel;
    public ArrayList<ChatItemData> mChatList;

    public static final Parcelable.Creator<ChatListData> CREATOR = new Parcelable.Creator() {
        public final Object createFromParcel(Parcel parcel) {
            return new ChatListData();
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
