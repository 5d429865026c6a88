/*
 * Wraps the HTTP entity returned by an upload as an IBaseModel, exposing it unchanged through
 * getEntity.
 */
package com.sina.sinavideo.core.upload;

import com.sina.sinavideo.interfaces.model.IBaseModel;

import org.apache.http.HttpEntity;

public class UploadFileResponse implements IBaseModel {

	private HttpEntity entity;

	public UploadFileResponse(HttpEntity entity) {
		this.entity = entity;
	}

	public HttpEntity getEntity() {
		return entity;
	}
}
