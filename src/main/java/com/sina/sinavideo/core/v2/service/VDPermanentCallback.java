/*
 * Callback through which VDRemoteServiceClient hands each VDPermanent returned by the service to
 * its listeners.
 */
package com.sina.sinavideo.core.v2.service;

import com.sina.sinavideo.core.v2.struct.VDPermanent;

public interface VDPermanentCallback {
	/**
	 * 收到VDPermanent时的回调接口
	 * @param permanent
	 */

	public void onPermanentReceived(VDPermanent permanent);

}
