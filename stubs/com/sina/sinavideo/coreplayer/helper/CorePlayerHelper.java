// Stand-in for the native video player's helper of this name, which no registry serves: the names
// only. The native player is not rebuilt; its hook for a resume without a pause does nothing here.
package com.sina.sinavideo.coreplayer.helper;

public final class CorePlayerHelper {

	public static void onResumeWithoutPause() {
	}
}
