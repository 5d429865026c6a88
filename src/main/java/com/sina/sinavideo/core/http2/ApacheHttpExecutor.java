/*
 * Sends a RequestTask through a shared Apache HttpClient and returns the raw HttpResponse. execute
 * maps the task's method code to a request and fills a body for PUT and POST: a RequestBody
 * becomes multipart, a stream or file is sent raw or as multipart, and params become a form. It
 * then sets proxy and timeouts on a fresh params object, adds headers, and runs the request in a
 * new context. After the response headers arrive, it reads the connection back out of that context
 * to lengthen the socket timeout according to Content-Length.
 */
package com.sina.sinavideo.core.http2;

import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.sina.sinavideo.core.net.VideoHttpClient;
import com.sina.sinavideo.core.exception.InternalException;
import com.sina.sinavideo.core.exception.PackException;
import com.sina.sinavideo.core.http.RequestFactory;
import com.sina.sinavideo.core.upload.ProgressMultipartEntity;
import com.sina.sinavideo.interfaces.http.RequestTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.conn.tsccm.BasicPooledConnAdapter;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public final class ApacheHttpExecutor implements HttpExecutor {
	/**
	 * Every call of execute and executeGet goes through this client, and shutdown closes its idle
	 * pooled connections.
	 */
	private VideoHttpClient client;

	public ApacheHttpExecutor(VideoHttpClient client) {
		this.client = client;
	}

	@Override
	public final HttpResponse execute( RequestTask<?> task,
	 String address,  int port,  int networkType,
	 String userAgent) throws Exception {
		HttpUriRequest httpUriRequest = null;
		int method = task.getMethod();
		String url = task.getUrl();

		String payloadName = null;
		String charset = null;
		RequestFactory.RequestBody content = null;
		// 1 = GET, 3 = DELETE, 4 = PUT, anything else is sent as POST
		if (method == 1) {
			httpUriRequest = new HttpGet(url);
		} else if (method == 3) {
			httpUriRequest = new HttpDelete(url);
		} else if (method == 4) {
			httpUriRequest = new HttpPut(url);

			// PUT never takes the RequestBody path, so its body can only come from a stream, a
			// file or form params in fillEntity.
			fillEntity((HttpEntityEnclosingRequestBase) httpUriRequest, task);
		} else {
			httpUriRequest = new HttpPost(url);
			payloadName = task.getPayloadName();
			charset = task.getCharset();
			Object tag = task.getPayload();
			if ((tag instanceof RequestFactory.RequestBody))
				content = (RequestFactory.RequestBody) tag;
			// If the payload is not a RequestBody, content stays null and fillEntity handles the
			// stream, file or params instead.
			if ((payloadName != null) && (charset != null) && (content != null)) {
				fillMultipartEntity(
						(HttpEntityEnclosingRequestBase) httpUriRequest, task,
						payloadName, charset, content);
			} else
				fillEntity((HttpEntityEnclosingRequestBase) httpUriRequest,
						task);
		}
		task.setConnection(httpUriRequest);

		int timeout = task.getTimeout();
		// A new params object is made for each request, so proxy and timeout settings do not carry
		// over to other requests on the shared client.
		HttpParams httpParams = new BasicHttpParams();
		// The proxy is used only on a mobile network. Other networks go direct.
		if ((networkType == ConnectivityManager.TYPE_MOBILE) && (address != null)
				&& (address.length() > 0) && (port > 0)) {
			// The default-proxy route parameter is set on this request only, so just this exchange
			// is routed through the given host and port.
			httpParams.setParameter("http.route.default-proxy", new HttpHost(
					address, port));

			applyTimeouts(httpParams, networkType, timeout);
		} else {
			applyTimeouts(httpParams, networkType, timeout);

		}

		httpUriRequest.setParams(httpParams);

		// This runs after setParams on the same params object, so it overrides applyTimeouts.
		// Uploads from a stream get 40000 ms on a mobile network.
		if ((task.getInputStream() != null) && (networkType == ConnectivityManager.TYPE_MOBILE)) {
			httpUriRequest.getParams().setIntParameter(
					"http.socket.timeout", 40000);
		}

		if (!TextUtils.isEmpty(userAgent)) {
			httpUriRequest.addHeader("User-Agent", userAgent);
		}
		httpUriRequest.addHeader("Accept-Encoding", "gzip");

		HttpContext ctx = new BasicHttpContext();
		// A fresh context is used so the connection for this request can be read back afterwards
		// as its http.connection attribute.
		client.configureContext(ctx);
		HttpResponse result = client.execute(httpUriRequest, ctx);
		// The cast to the pooled adapter lets the socket timeout change while the body is still
		// unread, and it requires the client's connection manager to return this adapter type.
		BasicPooledConnAdapter pooledAdapter = (BasicPooledConnAdapter) ctx
				.getAttribute("http.connection");
		Header length = result.getFirstHeader("Content-Length");

		// widen the socket timeout according to the announced body size
		if ((timeout >= 0) && (length != null)) {
			long len = Long.parseLong(length.getValue());
			int socketTimeout = 0;
			if (networkType == ConnectivityManager.TYPE_WIFI) {
				// Wi-Fi allows 1 ms per 10 bytes with a 30000 ms floor: 500000 bytes gives 50000
				// ms, while 100000 bytes gives 10000 ms, which is raised to 30000.
				socketTimeout = (int) (len / 10);

				socketTimeout = socketTimeout > 30000 ? socketTimeout : 30000;
			} else {
				// Other networks allow 1 ms per 2 bytes with a 45000 ms floor: 200000 bytes gives
				// 100000 ms, while 50000 bytes gives 25000 ms, which is raised to 45000.
				socketTimeout = (int) (len / 2);

				socketTimeout = socketTimeout > 45000 ? socketTimeout : 45000;
			}
			pooledAdapter.setSocketTimeout(socketTimeout);
		}
		return result;
	}

	/**
	 * A non-negative timeout sets both the connect and socket timeout, and HttpClient reads 0 as
	 * no limit. A negative timeout picks defaults by network type: Wi-Fi uses 20 s / 30 s, every
	 * other type uses 25 s / 45 s.
	 */
	private static void applyTimeouts(HttpParams params, int networkType,
			int timeout) {
		if (timeout >= 0) {
			HttpConnectionParams.setConnectionTimeout(params, timeout);
			HttpConnectionParams.setSoTimeout(params, timeout);
		} else {
			switch (networkType) {
			case ConnectivityManager.TYPE_MOBILE:
				HttpConnectionParams.setConnectionTimeout(params, 25000);
				HttpConnectionParams.setSoTimeout(params, 45000);
				break;
			case ConnectivityManager.TYPE_WIFI:
				HttpConnectionParams.setConnectionTimeout(params, 20000);
				HttpConnectionParams.setSoTimeout(params, 30000);
				break;
			default:
				HttpConnectionParams.setConnectionTimeout(params, 25000);
				HttpConnectionParams.setSoTimeout(params, 45000);
			}
		}
	}

	@Override
	public final void shutdown() {
		try {
			// An idle time of 0 closes each connection that is idle right now, and connections in
			// use stay open.
			this.client.getConnectionManager().closeIdleConnections(0L,
					TimeUnit.SECONDS);
		} catch (ArithmeticException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The body source is chosen in order: stream first, then file, then non-empty params as a
	 * UTF-8 form, and with none of them no entity is set. PUT sends the bytes or file alone, while
	 * POST wraps them in a multipart entity that reports to the task's listener.
	 */
	private static void fillEntity( HttpEntityEnclosingRequestBase base,
			 RequestTask<?> req) throws PackException, InternalException {
		List<NameValuePair> params = req.getParams();
		InputStream stream = req.getInputStream();
		File file = req.getFile();
		try {
			if (stream != null) {
				ByteArrayOutputStream bytes = null;
				try {
					// The whole stream is copied into memory in 1024-byte chunks before the entity
					// is built, and the source stream is not closed here.
					bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = stream.read(buffer)) > 0) {
						bytes.write(buffer, 0, len);
					}
					if ((base instanceof HttpPut)) {
						base.setEntity(new ByteArrayEntity(bytes.toByteArray()));
					} else {
						// For POST, params become text parts followed by one data part named by
						// getPath. getContentType is passed as its content type, with an empty file
						// name.
						ProgressMultipartEntity mulEntiety = createMultipartEntity(params);
						mulEntiety.setListener(req.getListener());
						mulEntiety.addPart(req.getPath(), new ByteArrayBody(bytes
								.toByteArray(), req.getContentType(), ""));

						base.setEntity(mulEntiety);
					}
				} catch (IOException e) {
					// A read failure becomes InternalException with code 2045, and the buffer is
					// still closed in finally.
					throw new InternalException(2045, e);
				} finally {
					if (bytes != null) {
						try {
							bytes.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			} else if (file != null) {
				if ((base instanceof HttpPut)) {
					base.setEntity(new FileEntity(file, req.getContentType()));
				} else {
					ProgressMultipartEntity multipartEntity = createMultipartEntity(params);
					multipartEntity.setListener(req.getListener());
					multipartEntity.addPart(req.getPath(), new FileBody(file,
							req.getContentType()));

					base.setEntity(multipartEntity);
				}
			} else if ((params != null) && (params.size() > 0)) {

				base.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new PackException(e);
		}
	}

	/**
	 * Builds the POST body for a RequestBody payload: each param becomes a text part in list
	 * order, and the payload bytes follow as one part named by path, carrying the RequestBody's
	 * file name.
	 */
	private static void fillMultipartEntity(
			 HttpEntityEnclosingRequestBase base,
			 RequestTask<?> req,  String path,
			 String charset,  RequestFactory.RequestBody body) throws PackException, InternalException
	{
		List params = req.getParams();
		// If any argument is null, no entity is set. With no params the data part goes alone.
		if ((path != null) && (charset != null) && (body != null))
			try {
				MultipartEntity multipartEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);

				Iterator iterator = params != null ? params.iterator() : Collections.emptyIterator();
				NameValuePair pair;
				while (iterator.hasNext()) {
					pair = (NameValuePair) iterator.next();
					ContentBody cb = new StringBody(pair.getValue());

					multipartEntity.addPart(pair.getName(), cb);
				}
				byte[] buffer = body.getBytes();
				// A RequestBody without bytes fails with InternalException 2004 before any entity
				// is set on the request.
				if (buffer == null) {
					throw new InternalException(2004,
							"byte[] Content body is null");
				}
				ByteArrayBody buffBody = new ByteArrayBody(buffer, body
						.getFileName());

				multipartEntity.addPart(path, buffBody);

				base.setEntity(multipartEntity);
			}
			catch (UnsupportedEncodingException e)
			{
				throw new PackException(e);
			}
			catch (InternalException e) {
				throw e;
			}
	}

	/**
	 * Text parts are added in list order, with null or empty values sent as empty strings. A null
	 * or empty list gives an entity with no parts, and the caller then adds the single data part.
	 */
	private static ProgressMultipartEntity createMultipartEntity(
			 List<NameValuePair> req) throws UnsupportedEncodingException {
		ProgressMultipartEntity mulEnt;

		if ((req != null) && (req.size() > 0)) {
			mulEnt = new ProgressMultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);

			Iterator iterator = req.iterator();
			while (iterator.hasNext()) {
				NameValuePair param = (NameValuePair) iterator
						.next();
				String value = param.getValue();
				StringBody body = new StringBody(
						TextUtils.isEmpty(value) ? "" : value);

				mulEnt.addPart(param.getName(), body);
			}
		} else {
			mulEnt = new ProgressMultipartEntity();
		}
		return mulEnt;
	}

	@Override
	public final HttpResponse executeGet(String proxyHost,
			int proxyPort, int networkType, String userAgent, String url)
			throws Exception {
		// Sends a plain GET carrying only the gzip header, using the client's defaults, with no
		// proxy, timeouts or user agent set on this path.
		HttpGet get = new HttpGet(url);
		get.addHeader("Accept-Encoding", "gzip");
		return this.client.execute(get);
	}
}
