/*
 * Abstract model that can be both parcelled for bundles and Java-serialized for file caches such
 * as VDModelCache.
 */
package com.sina.sinavideo.core.v2.struct;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public abstract class VDBaseModel implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public abstract int describeContents();

	@Override
	public abstract void writeToParcel(Parcel dest, int flags);
	
}
