/*
 * Checked exception for service-layer failures, carrying only a message.
 */
package com.sina.sinavideo.core.v2.service;

/**
 * 服务操作时的自定义异常(checked_exception)
 */
public class VDServiceException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public VDServiceException(String msg) {
		super(msg);
	}
}
