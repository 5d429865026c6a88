/*
 * Only nests the abstract, serializable base type that log record classes extend.
 */
package com.sina.sinavideo.sdk.utils;

import java.io.Serializable;

public final class VDSDKLogManager {

	public static abstract class VDSDKLogData implements Serializable {
	    private static final long serialVersionUID = 1L;
	}



}
