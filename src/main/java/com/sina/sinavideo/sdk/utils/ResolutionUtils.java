/*
 * Holds the Resolution value type, whose single immutable type field names one offered resolution.
 */
package com.sina.sinavideo.sdk.utils;

public final class ResolutionUtils {

	/** An offered resolution: type 0 base, 1 high, 2 super, 3 3d. */
	public static final class Resolution {
		public final int type;

		public Resolution(int type) {
			this.type = type;
		}
	}
}
