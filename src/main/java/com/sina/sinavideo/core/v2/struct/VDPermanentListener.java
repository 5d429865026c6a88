package com.sina.sinavideo.core.v2.struct;

/**
 * A listener for the "VDPermanent" broadcast of a permanent task.
 */
public interface VDPermanentListener {
}
