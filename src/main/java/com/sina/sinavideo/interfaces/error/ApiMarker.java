package com.sina.sinavideo.interfaces.error;

/**
 * Marker type with no members; passed to setOwner and onStart.
 */
public interface ApiMarker {
}
