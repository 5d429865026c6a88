/*
 * Static tables of integer arrays, each paired with index constants. These tables are laid out the
 * way Android styleable attribute tables are. A constant named Array_attr holds the position of
 * that attribute inside the array of the same prefix.
 */
package com.sina.sinavideotv;

public final class AttrIds {

	/**
	 * Every array here has one to four entries and exactly one index constant per entry. Every
	 * index is below its array's length.
	 */
	public static final class Styleable {
		public static final int[] TimeTextView = {
			0x7f010001
		};
		/**
		 * The only entry of a one-element array, so its index is 0.
		 */
		public static final int TimeTextView_TimeFormat = 0;
		public static final int[] PlayListTextViewColor = {
			0x7f01000e, 0x7f01000f
		};
		public static final int PlayListTextViewColor_CurPlayColor = 0;
		public static final int PlayListTextViewColor_NoPlayColor = 1;
		/**
		 * The index constants are not in array order. unselectTextColor is position 0 and
		 * alignCenter is position 3, the last of the four entries.
		 */
		public static final int[] ResolutionBackGround = {
			0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c
		};
		public static final int ResolutionBackGround_alignCenter = 3;
		public static final int ResolutionBackGround_selectBg = 2;
		public static final int ResolutionBackGround_selectTextColor = 1;
		public static final int ResolutionBackGround_unselectTextColor = 0;
		public static final int[] VDVideoAdContainer = {
			0x7f010008
		};
		public static final int VDVideoAdContainer_adConfig = 0;
		public static final int[] VDVideoControlPanelContainer = {
			0x7f010007
		};
		public static final int VDVideoControlPanelContainer_gestureLevel = 0;
		public static final int[] VDVideoDecodingButton = {
			0x7f010005, 0x7f010006
		};
		public static final int VDVideoDecodingButton_decodingTypeContainer = 0;
		public static final int VDVideoDecodingButton_decodingTypeDialogAdapter = 1;
		public static final int[] VDVideoDecodingView = {
			0x7f010013
		};
		public static final int VDVideoDecodingView_decodingType = 0;
		/**
		 * Three entries: LockOpenImg is 0, LockCloseImg is 1 and orientation is 2. The constants
		 * below are declared in a different order from their positions.
		 */
		public static final int[] VDVideoLockScreenView = {
			0x7f010010, 0x7f010011, 0x7f010012
		};
		public static final int VDVideoLockScreenView_LockCloseImg = 1;
		public static final int VDVideoLockScreenView_LockOpenImg = 0;
		public static final int VDVideoLockScreenView_orientation = 2;
		/**
		 * playingRes is position 0 and pausedRes is position 1, even though pausedRes is declared
		 * first.
		 */
		public static final int[] VDVideoPlayButton = {
			0x7f010017, 0x7f010018
		};
		public static final int VDVideoPlayButton_pausedRes = 1;
		public static final int VDVideoPlayButton_playingRes = 0;
		public static final int[] VDVideoPlayStateView = {
			0x7f010015, 0x7f010016
		};
		public static final int VDVideoPlayStateView_pauseBG = 1;
		public static final int VDVideoPlayStateView_playBG = 0;
		public static final int[] VDVideoPlaylistContainer = {
			0x7f010003
		};
		public static final int VDVideoPlaylistContainer_listItem = 0;
		public static final int[] VDVideoRelatedButton = {
			0x7f010002
		};
		public static final int VDVideoRelatedButton_listContainer = 0;
		public static final int[] VDVideoSoundSeekButton = {
			0x7f010004
		};
		public static final int VDVideoSoundSeekButton_soundSeekContainer = 0;
		public static final int[] VDVideoSoundSeekImageView = {
			0x7f01000d
		};
		public static final int VDVideoSoundSeekImageView_muteSrc = 0;
		public static final int[] VDVideoView = {
			0x7f010000
		};
		public static final int VDVideoView_layerAttrs = 0;
		public static final int[] VDVideoControlTopContainer = {
			0x7f010014
		};
		public static final int VDVideoControlTopContainer_useStatusBar = 0;
		/**
		 * FocusView and DanmuSwitch each have a single attribute at index 0.
		 */
		public static final int[] FocusView = {
			0x7f010019
		};
		public static final int FocusView_numRows = 0;
		public static final int[] DanmuSwitch = {
			0x7f01001a
		};
		public static final int DanmuSwitch_danmu_switch = 0;
	};
}
