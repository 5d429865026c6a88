package com.umeng.update;

/** Stand-in for the Umeng update SDK's answer: the newer version, its log and its package URL. */
public class UpdateResponse {

	public String version;
	public String updateLog;
	public String path;
}
