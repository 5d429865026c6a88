/*
 * Process-wide static settings: the selected decoding type, hardware by default, and labels
 * indexed in the same order as the enum's values.
 */
package com.sina.sinavideo.sdk;

/**
 * Player settings shared by the screens and the decoding widgets.
 */
public final class VDVideoConfig {

	public enum eVDDecodingType {
		eVDDecodingTypeHardware, eVDDecodingTypeSoft
	}

	public static eVDDecodingType decodingType = eVDDecodingType.eVDDecodingTypeHardware;

	/** Labels of the decoding choices: [0] hardware, [1] software. */
	public static String[] decodingTypeNames = { "硬件解码", "软件解码" };
}
