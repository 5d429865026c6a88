package com.umeng.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Stand-in for the Umeng app-update service (not served here). The newest release is a setting:
 * the system properties umeng.update.version, umeng.update.log and umeng.update.url. update()
 * answers status 0 with that release when its version is newer than the app's, else status 1 with
 * none; startDownload fetches the package URL into the cache directory and reports status 1 when
 * the file is complete, 0 when it failed. There is no popup of its own.
 */
public class UmengUpdateAgent {

	private static UmengUpdateListener updateListener;
	private static UmengDownloadListener downloadListener;

	public static void setDefault() {
		updateListener = null;
		downloadListener = null;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		downloadListener = listener;
	}

	/** The stand-in shows no dialog of its own, so the listener always gets the answer. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void update(Context context) {
		UpdateResponse response = null;
		String version = System.getProperty("umeng.update.version");
		if (version != null && isNewer(version, installedVersion(context))) {
			response = new UpdateResponse();
			response.version = version;
			response.updateLog = System.getProperty("umeng.update.log", "");
			response.path = System.getProperty("umeng.update.url");
		}
		final UpdateResponse answer = response;
		final UmengUpdateListener listener = updateListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					// Only status 0 or 1 is ever answered here; the Umeng SDK also reports 2 when
					// it skips the check off Wi-Fi and 3 on a timeout.
					listener.onUpdateReturned(answer != null ? 0 : 1, answer);
				}
			}
		});
	}

	private static String installedVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	/** Compares dotted numbers part by part: 1.10 is newer than 1.9, 1.0.1 than 1.0. */
	static boolean isNewer(String version, String installed) {
		String[] a = version.split("\\."), b = installed.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static File packageFile(Context context, UpdateResponse response) {
		return new File(context.getCacheDir(), "update-" + response.version + ".apk");
	}

	public static File downloadedFile(Context context, UpdateResponse response) {
		File file = packageFile(context, response);
		return file.isFile() ? file : null;
	}

	public static void startDownload(Context context, final UpdateResponse response) {
		final File file = packageFile(context, response);
		final UmengDownloadListener listener = downloadListener;
		final Handler main = new Handler(Looper.getMainLooper());
		if (listener != null) {
			listener.OnDownloadStart();
		}
		new Thread("UmengDownload") {
			public void run() {
				File part = new File(file.getPath() + ".part");
				int status = 0;
				try {
					InputStream in = new URL(response.path).openStream();
					OutputStream out = new FileOutputStream(part);
					try {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
					} finally {
						in.close();
						out.close();
					}
					status = part.renameTo(file) ? 1 : 0;
				} catch (Exception e) {
					part.delete();
				}
				final int result = status;
				main.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.OnDownloadEnd(result, file.getPath());
						}
					}
				});
			}
		}.start();
	}

	public static void startInstall(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
