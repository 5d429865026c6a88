package com.umeng.update;

/** Stand-in for the Umeng update SDK's download callback; OnDownloadEnd status 1 means done. */
public interface UmengDownloadListener {

	void OnDownloadStart();

	void OnDownloadUpdate(int percent);

	void OnDownloadEnd(int status, String path);
}
