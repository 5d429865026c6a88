/*
 * Parcelable task descriptor passed between client and service, carrying a key, a unique id, an
 * update flag, a type, an interval and an optional VDBaseModel payload. Only key, uniqueId,
 * isUpdated, permanentType, updateInterval and data cross a parcel; retryCount, concurrency,
 * state, version and priorityLevel arrive at their defaults on the other side. isTerminalState and
 * isTerminable let callers decide whether a task is finished or may be stopped.
 */
package com.sina.sinavideo.core.v2.struct;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

public class VDPermanent implements Parcelable {

    public String key = "";
    public String uniqueId = "";
    public boolean isUpdated = false;

    public int updateInterval = 0;
    public int retryCount = 0;

    // the type of VDPermanent
    public int permanentType = 2;

    public int concurrency = 1;

    // the state of this class
    public int state = -1;

    public int version = 1;

    public VDBaseModel data = null;
    
    //the priority level of this class
    private eVDBasePermanentPriority priorityLevel = 
    		eVDBasePermanentPriority.eVDBasePermanentPriorityNormal;
    
    //the type for priority
    public static enum eVDBasePermanentPriority {
		
		eVDBasePermanentPriorityNormal,              //the priority default
		eVDBasePermanentPriorityNoTerminated,        //will not be terminated
	}
    
    /**
     * Built with each instance, including one rebuilt from a parcel, so a VDPermanent has to be
     * constructed on a thread that has a Looper.
     */
    private Handler handler = new Handler();

    public VDPermanent() {

    }

    public VDPermanent(Parcel in) {
        key = in.readString();
        uniqueId = in.readString();
        isUpdated = in.readByte() == 0 ? false : true;
        // The two-element array must match writeToParcel's order: permanentType first,
        // updateInterval second.
        int[] array = new int[2];
        in.readIntArray(array);
        permanentType = array[0];
        updateInterval = array[1];

        // The base class's loader is used to find the concrete model class.
        data = in.readParcelable(VDBaseModel.class.getClassLoader());
    }

    // 状态20或11视为终结状态
    public final boolean isTerminalState(){
    	if (state == 20 
    		|| state == 11) {
    		return true;
    	}else {
    		return false;
    	}
    }
    
    /**
     * NoTerminated is the only priority that returns false; the default branch treats any other
     * value as terminable.
     */
    public final boolean isTerminable() {
    	switch (priorityLevel) {
		case eVDBasePermanentPriorityNormal: {
			return true;
		}
		case eVDBasePermanentPriorityNoTerminated: {
			return false;
		}
		default:
			return true;
		}
    }
    
    @Override
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	sb.append("mKey");
    	sb.append(key);
    	sb.append(",mUnique:");
    	sb.append(uniqueId);
    	sb.append(",mIsUpdated");
    	sb.append(isUpdated ? "是" : "否");
    	sb.append(",mUpdateTimeinterval");
    	sb.append(updateInterval);
    	sb.append(",mPermanentType");
    	sb.append(permanentType);
    	sb.append(",mData");
    	if (data != null) {
    		sb.append(data.toString());
    	}
    	return sb.toString();
    }
    
    @Override
    public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(key);
		dest.writeString(uniqueId);
		dest.writeByte((byte)(isUpdated ? 1 : 0));
		int[] array = new int[]{permanentType, updateInterval};
		dest.writeIntArray(array);
		
		// The flag is passed on to the model's writeToParcel; a null data writes a null marker
		// that reads back as null.
		dest.writeParcelable(data, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}

	public static final Parcelable.Creator<VDPermanent> CREATOR = new Creator<VDPermanent>() {

		@Override
		public VDPermanent createFromParcel(Parcel source) {
			return new VDPermanent(source);
		}

		@Override
		public VDPermanent[] newArray(int size) {
			return new VDPermanent[size];
		}
	};
}
