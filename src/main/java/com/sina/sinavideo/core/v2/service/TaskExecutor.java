/*
 * Runs a VDPermanent task and reports to a callback, or throws VDServiceException.
 */
package com.sina.sinavideo.core.v2.service;

import com.sina.sinavideo.core.v2.struct.VDPermanent;

public interface TaskExecutor {
	void executeTask(VDPermanent task, VDPermanentCallback listener) throws VDServiceException;
}
