/*
 * Multipart request entity whose writeTo wraps the caller's stream in an inner filter stream,
 * given the entity's content length. MultipartEntity then serializes every part through that
 * wrapper, which counts the bytes it forwards to the real output.
 */
package com.sina.sinavideo.core.upload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.sina.sinavideo.interfaces.listener.RequestBody;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * 上传时统计写出的字节数。
 */

public final class ProgressMultipartEntity extends MultipartEntity {

	private RequestBody listener;
	private long uploadedBytes;

	public ProgressMultipartEntity() {
		super();
	}

	public ProgressMultipartEntity(final HttpMultipartMode mode) {
		super(mode);
	}

	@Override
	public final void writeTo(final OutputStream outstream) throws IOException {
		// A new wrapper is made on each call, so every write starts counting from zero.
		super.writeTo(new ProgressOutputStream(outstream, getContentLength()));
	}

	public final void setListener(final RequestBody listener) {
		this.listener = listener;
	}

	public final class ProgressOutputStream extends FilterOutputStream {
		private long contentLength, bytesWritten = 0;

		public ProgressOutputStream(final OutputStream outstr, final long contentLength) {
			super(outstr);
			this.contentLength = contentLength;
		}

		@Override
		public final void write(final byte[] buffer, final int offset, final int length) throws IOException {
			// Overridden so a whole buffer goes through in one call; FilterOutputStream's default
			// would forward it one byte at a time.
			out.write(buffer, offset, length);
			this.bytesWritten += length;
		}

		@Override
		public final void write(final int oneByte) throws IOException {
			out.write(oneByte);
			this.bytesWritten += 1;
		}
	}
}
