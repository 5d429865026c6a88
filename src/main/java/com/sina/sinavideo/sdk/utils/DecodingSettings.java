/*
 * Reads and writes the decoding choice in one private preferences file named vd_decoding, each
 * setter committing a single key. isHardwareDecoding combines the stored mode with the
 * forced-software flag.
 */
package com.sina.sinavideo.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored decoding choice. Mode 1 is hardware and 2 software, as the decodingType attribute of
 * VDVideoDecodingView; a forced software setting (after a player failure) wins over the mode.
 */
public final class DecodingSettings {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("vd_decoding", Context.MODE_PRIVATE);
	}

	public static boolean isHardwareDecoding(Context context) {
		SharedPreferences p = prefs(context);
		// Hardware only when the mode is 1 (the default when unset) and the force flag is false.
		// For example mode 1 with force_soft true gives false, and mode 2 gives false whatever the
		// flag.
		return p.getInt("mode", 1) == 1 && !p.getBoolean("force_soft", false);
	}

	public static void setHardwareDecoding(Context context, boolean hardware) {
		// Maps true to mode 1 and false to mode 2.
		setDecodingMode(context, hardware ? 1 : 2);
	}

	public static void setForceSoftDecoding(Context context, boolean force) {
		// commit writes synchronously, so a read that follows on the same thread sees the new
		// value.
		prefs(context).edit().putBoolean("force_soft", force).commit();
	}

	public static void setDecodingMode(Context context, int mode) {
		prefs(context).edit().putInt("mode", mode).commit();
	}

	public static void setPlayerType(Context context, int type) {
		// Stored under its own key; isHardwareDecoding does not read it.
		prefs(context).edit().putInt("player_type", type).commit();
	}
}
