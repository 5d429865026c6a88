/*
 * Adds nothing to its base; an empty serializable log record type.
 */
package com.sina.sinavideo.sdk.log_demo;

import com.sina.sinavideo.sdk.utils.VDSDKLogManager;

public class VDDemoSDKLogData extends VDSDKLogManager.VDSDKLogData {
}
