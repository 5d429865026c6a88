/*
 * Numbers the statistic log lines and their failure sub-kinds through two enums whose ids come
 * from declaration order.
 */
package com.sina.sinavideo.sdk.log;

/**
 * The ids of the statistic log lines (lid) and of the failure kinds (logsubid).
 */
public final class Statistic {

	public enum SVPLogIDS {
		SVPLogIDBaseInfo, SVPLogIDModuleStart, SVPLogIDVideoPlay, SVPLogIDVideoStop, SVPLogIDVideoPause,
		SVPLogIDVideoResume, SVPLogIDVideoDrag, SVPLogIDVideoFirstFrame, SVPLogIDVideoBufferEmptyStart,
		SVPLogIDVideoBufferEmptyEnd, SVPLogIDVideoFail, SVPLogIDVideoPretime, SVPLogIDVideoBackground,
		SVPLogIDVideoHeartBeat;

		/** The id is the place in this list, from 1. */
		public int index() {
			// For example SVPLogIDBaseInfo gives 1 and SVPLogIDVideoHeartBeat gives 14, so
			// inserting or reordering constants changes every id after that point.
			return ordinal() + 1;
		}
	}

	public enum SVPLogSubIDS {
		SVPLogIDVideoELiveParseM3u8, SVPLogIDVideoELiveParseNoContent, SVPLogIDVideoENoliveGetRealMp4;

		public int index() {
			// Same rule: SVPLogIDVideoELiveParseM3u8 is 1 and SVPLogIDVideoENoliveGetRealMp4 is 3.
			return ordinal() + 1;
		}
	}
}
