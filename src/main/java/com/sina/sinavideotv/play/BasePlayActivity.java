/*
 * Shared base for the playback screens: it supplies an exit confirmation dialog that is built once
 * and reused, and an error listener that, on error code -2000, switches the player to software
 * decoding once and reopens the stream at the current position. Subclasses register playerListener
 * with the shared PlayerController themselves. They may override resetBeforeFallback to clear
 * their own UI before that reopen. The data callbacks are empty here, so subclasses that poll can
 * override them.
 */
package com.sina.sinavideotv.play;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sina.sinavideo.core.v2.struct.VDRequestStruct;
import com.sina.sinavideo.sdk.VDVideoConfig;
import com.sina.sinavideo.sdk.VDVideoViewListeners;
import com.sina.sinavideo.sdk.PlayerController;
import com.sina.sinavideo.sdk.utils.DecodingSettings;
import com.sina.sinavideotv.R;
import com.sina.sinavideotv.request.BaseRequestActivity;

public class BasePlayActivity extends BaseRequestActivity {

	protected long startTime = 0;
	protected Dialog exitDialog;
	/**
	 * Set by the first -2000 error, so later ones in this activity leave decoding alone; nothing
	 * here sets it back to false.
	 */
	private boolean fallbackDone = false;

	protected void showExitDialog() {

		if (exitDialog != null && exitDialog.isShowing()) {
			return;
		}

		// The dialog is built only on the first call and reused afterwards; the key listeners read
		// exitDialog, which is assigned before the dialog can ever be shown.
		if (exitDialog == null) {
			View mainView = getLayoutInflater().inflate(R.layout.tv_main_dialog,
					null);
			Button buttonleft = (Button) mainView
					.findViewById(R.id.tv_main_dialog_buttonleft);
			Button buttonright = (Button) mainView
					.findViewById(R.id.tv_main_dialog_buttonright);
			TextView message = (TextView) mainView
					.findViewById(R.id.tv_main_dialog_content);
			buttonright.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only the key-up of ENTER or DPAD_CENTER is acted on; any other key returns
					// false and keeps its default handling.
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (keyCode == KeyEvent.KEYCODE_ENTER
								|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
							exitDialog.dismiss();
							return true;
						}
					}
					return false;
				}
			});
			buttonleft.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (keyCode == KeyEvent.KEYCODE_ENTER
								|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
							// The left button confirms: the dialog is dismissed first, then finish
							// closes the activity.
							exitDialog.dismiss();
							finish();
							return true;
						}
					}
					return false;
				}
			});
			buttonleft.setText(R.string.button_sure);
			buttonright.setText(R.string.button_cancel);
			message.setText(R.string.live_player_exit_dialog_title);
			exitDialog = new Dialog(this, R.style.MyDialog);
			exitDialog.setContentView(mainView);
		}
		if (!exitDialog.isShowing())
			exitDialog.show();
	}

	@Override
	public void onDataReceived(VDRequestStruct request) {

	}

	@Override
	public void onDataFailed() {

	}

	protected void resetBeforeFallback() {

	}

	protected VDVideoViewListeners.ErrorListener playerListener = new VDVideoViewListeners.ErrorListener() {

		@Override
		public final boolean onError(int what, int extra) {
			// On error -2000 switch once to software decoding and resume at the current position
			if (what == -2000
					|| extra == -2000) {
				if (!fallbackDone) {
					// The hook runs before the decoding flags change and before the reopen.
					resetBeforeFallback();
					fallbackDone = true;
					VDVideoConfig.decodingType = VDVideoConfig.eVDDecodingType.eVDDecodingTypeSoft;
					DecodingSettings.setForceSoftDecoding(getApplicationContext(), true);
					long currentPosition = PlayerController.getInstance().getCurrentPosition();
					PlayerController.getInstance().reopen(currentPosition);
				}
			}
			return false;
		}
	};

}
