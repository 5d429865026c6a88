/*
 * Holds one chat message that ChatListParser fills from one entry of the response's dataList, one
 * public field per JSON key. DanmakuActivity reads its message text, time, picture and user id to
 * build one on-screen danmaku item per message.
 */
package com.sina.sinavideotv.livedetail;

import android.os.Parcel;
import android.os.Parcelable;

import com.sina.sinavideo.core.v2.struct.VDBaseModel;

public class ChatItemData extends VDBaseModel {
    private static final long serialVersionUID = 1L;
    
    public String mNickName;
    public String mMsg;
    public String mSeq;
    public int mType;
    public long mTime;
    public String mPic;
    public String mUserId;
    public String mChannel;

    public static final Parcelable.Creator<ChatItemData> CREATOR = new Parcelable.Creator() {
        public final Object createFromParcel(Parcel parcel) {
            return new ChatItemData();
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
