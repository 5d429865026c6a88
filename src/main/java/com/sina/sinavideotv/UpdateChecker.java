/*
 * Checks for an app update through UmengUpdateAgent with its automatic popup turned off. When an
 * update is reported, it shows its own dialog with the update log. The update button installs an
 * already downloaded file or starts the download. When a download ends successfully, the file is
 * installed. The response stored when the update returns is reused by both the click and the
 * download callbacks.
 */
package com.sina.sinavideotv;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sina.sinavideo.util.Logger;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public final class UpdateChecker implements View.OnClickListener, UmengDownloadListener, UmengUpdateListener {
	
	private Context context;
	private Dialog updateDialog;
	private View dialogView;
	
	private UpdateResponse updateResponse;
	
	/**
	 * The update listener and the popup setting are applied before update() is requested; the
	 * download listener is registered afterwards.
	 */
	public final void start(Context context){
		
		this.context = context;
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setUpdateListener(this);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.update(this.context);
		UmengUpdateAgent.setDownloadListener(this);
	}
	
	@Override
	public final void onUpdateReturned(int status, UpdateResponse response) {
		
		// Only status 0 with a response shows the dialog; every other outcome is silently ignored.
		if (response != null) {
			
			if (status == 0) {
				
				// Kept for the later download and install calls, which need the same response.
				updateResponse = response;
				
				Logger.log("TVUmengUpdate", "arg " + status + " arg1 " + response.updateLog);
				// A new view and dialog are built on each callback, replacing the previous
				// references.
				dialogView = LayoutInflater.from(context).inflate(R.layout.tv_main_dialog, null);
				Button update = (Button) dialogView.findViewById(R.id.tv_main_dialog_buttonleft);
				Button cancel = (Button) dialogView.findViewById(R.id.tv_main_dialog_buttonright);
				update.setText(R.string.umeng_update_sure);
				cancel.setText(R.string.umeng_update_ignore);
				update.setOnClickListener(this);
				cancel.setOnClickListener(this);
				TextView content = (TextView) dialogView.findViewById(R.id.tv_main_dialog_content);
				content.setText(response.updateLog);
				content.setGravity(Gravity.LEFT);
				
				// The width comes from a dimension resource, and the height wraps the content.
				int width = (int) context.getResources().getDimension(R.dimen.tv_main_dialog_width_wide);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
				updateDialog = new Dialog(context, R.style.TVDialog);
				updateDialog.setContentView(dialogView, params);
				updateDialog.show();
			}
		}
	}
	
	@Override
	public final void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tv_main_dialog_buttonleft: {
			
			// If the file is already on disk it is installed at once; otherwise a download starts
			// and installation waits for OnDownloadEnd.
			File f = UmengUpdateAgent.downloadedFile(context, updateResponse);
	                
			if (f != null) {
				Logger.log("TVUmengUpdate", "file download ok, install");
				UmengUpdateAgent.startInstall(context, f);
			} else {
				Logger.log("TVUmengUpdate", "begin download");
				UmengUpdateAgent.startDownload(context, updateResponse);
			}
			updateDialog.dismiss();
			break;
		}
		case R.id.tv_main_dialog_buttonright: {
			updateDialog.dismiss();
			break;
		}
		}
	}
	
	@Override
	public final void OnDownloadEnd(int status, String path) {
		
		if (status == 1) {
			File f = UmengUpdateAgent.downloadedFile(context, updateResponse);
			UmengUpdateAgent.startInstall(context, f);
		}
	}
	
	@Override public final void OnDownloadStart() {}
	@Override public final void OnDownloadUpdate(int percent) {}
}
