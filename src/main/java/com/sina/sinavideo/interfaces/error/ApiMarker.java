package com.sina.sinavideo.interfaces.error;

/**
 * Marker type with no members; passed to setError and onFailure.
 */
public interface ApiMarker {
}
