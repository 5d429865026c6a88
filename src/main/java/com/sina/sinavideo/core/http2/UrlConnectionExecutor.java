/*
 * Runs a RequestTask over HttpURLConnection and wraps the result as an Apache HttpResponse.
 * execute and executeGet both go through doExecute. It opens the connection (through an HTTP proxy
 * only on a mobile network), sets timeouts and headers, and writes the PUT or POST body via
 * writeRequestBody. It then copies the status, headers and body stream into a BasicHttpResponse.
 * Multipart bodies are written by hand with one fixed boundary through the write helpers. Cookies
 * from Set-Cookie headers are kept in an instance map and sent back on later requests from the
 * same executor.
 */
package com.sina.sinavideo.core.http2;

import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.sina.sinavideo.core.exception.InternalException;
import com.sina.sinavideo.core.http.RequestFactory;
import com.sina.sinavideo.interfaces.http.RequestTask;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public final class UrlConnectionExecutor implements
		com.sina.sinavideo.core.http2.HttpExecutor {
	private final SSLSocketFactory sslSocketFactory = null;
	/**
	 * Maps each cookie name seen so far to its value. doExecute fills it from every response, and
	 * buildCookieHeader joins it into the Cookie request header. Nothing in this class clears it.
	 */
	private final Map<String, String> cookies = new HashMap<String, String>();
	private final CookieStore cookieStore = new BasicCookieStore();

	public UrlConnectionExecutor() {
	}

	@Override
	public final HttpResponse execute(RequestTask<?> task,
			String proxyHost, int proxyPort, int networkType,
			String userAgent) throws Exception {
		return doExecute(task, proxyHost, proxyPort, networkType, userAgent, null);
	}

	@Override
	public final void shutdown() {
	}

	/**
	 * getInputStream throws for error statuses, so the error stream is used instead and a 4xx or
	 * 5xx body can still be read. getErrorStream can return null when there is no body, and the
	 * content length is -1 when the server sent none.
	 */
	private static HttpEntity toHttpEntity(HttpURLConnection urlConnection) {
		BasicHttpEntity result = new BasicHttpEntity();
		InputStream resultStream;
		try {
			resultStream = urlConnection.getInputStream();
		} catch (IOException e) {
			resultStream = urlConnection.getErrorStream();
		}
		result.setContent(resultStream);
		result.setContentLength(urlConnection.getContentLength());
		result.setContentEncoding(urlConnection.getContentEncoding());
		result.setContentType(urlConnection.getContentType());
		return result;
	}

	/**
	 * Content-Type is set before getOutputStream because request headers are fixed once the output
	 * stream is opened. The body source is chosen in order: RequestBody, then stream, then file,
	 * then params. With none of them nothing is written and output is never enabled.
	 */
	private static void writeRequestBody(HttpURLConnection httpCon,
			 RequestTask<?> task, boolean isPut)
			throws IOException, InternalException {
		List params = task.getParams();
		InputStream inputStream = task.getInputStream();
		File file = task.getFile();

		String path = task.getPayloadName();
		String charset = task.getCharset();
		RequestFactory.RequestBody body = null;
		Object tag = task.getPayload();
		if ((tag instanceof RequestFactory.RequestBody)) {
			body = (RequestFactory.RequestBody) tag;
		}
		// The fixed multipart boundary is declared when a RequestBody with path and charset is
		// present, or for POST with a stream or file, which is sent as multipart with or without
		// params. Otherwise getContentType is used as the Content-Type.
		if (((path != null) && (charset != null) && (body != null))
				|| ((!isPut) && ((inputStream != null) || (file != null)))) {
			httpCon.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=WLKxJ2F76");
		} else {
			httpCon.addRequestProperty("Content-Type", task.getContentType());
		}
		if (body != null) {
			httpCon.setDoOutput(true);
			DataOutputStream dos = new DataOutputStream(
					httpCon.getOutputStream());
			byte[] buffer = body.getBytes();
			if (buffer == null) {
				throw new InternalException(2004,
						"byte[] Content body is null");
			}
			// Params go first as text parts, then the one payload part with the task's content
			// type, then the closing boundary.
			writeFormParams(params, "WLKxJ2F76", dos);

			String contentType = task.getContentType();
			String fileParamName = body.getFileName();
			dos.writeBytes("--" + "WLKxJ2F76" + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"" + path
					+ "\"; filename=\"" + RequestFactory.encode(fileParamName)
					+ "\"\r\n");
			dos.writeBytes("Content-Type: " + contentType + "\r\n");
			dos.writeBytes("\r\n");
			dos.write(buffer, 0, buffer.length);
			dos.writeBytes("\r\n");
			writeMultipartEnd("WLKxJ2F76", dos);
			dos.flush();
			dos.close();
		} else if (inputStream != null) {
			httpCon.setDoOutput(true);
			DataOutputStream dos = new DataOutputStream(
					httpCon.getOutputStream());
			// PUT sends the raw bytes with no multipart framing, while POST wraps them in the
			// boundary with the literal file name fileName.
			if (!isPut) {
				writeFormParams(params, "WLKxJ2F76", dos);
				writeFilePart(inputStream, "WLKxJ2F76", dos, task.getPath(),
						task.getContentType(), "fileName");
				writeMultipartEnd("WLKxJ2F76", dos);
			} else {
				copyStream(inputStream, dos);
			}
			dos.flush();
			dos.close();
		} else if (file != null) {
			// The file is opened before the connection output, so a missing file throws
			// FileNotFoundException before any body is written. The finally block closes fis even
			// if writing fails.
			FileInputStream fis = new FileInputStream(file);
			try {
				httpCon.setDoOutput(true);
				DataOutputStream dos = new DataOutputStream(
						httpCon.getOutputStream());
				if (!isPut) {
					writeFormParams(params, "WLKxJ2F76", dos);
					writeFilePart(fis, "WLKxJ2F76", dos, task.getPath(),
							task.getContentType(), file.getName());
					writeMultipartEnd("WLKxJ2F76", dos);
				} else {
					copyStream(fis, dos);
				}
				dos.flush();
				dos.close();
			} finally {
				fis.close();
			}
		} else if ((params != null) && (params.size() > 0)) {
			// Params are joined by RequestFactory.appendParams and encoded with the platform
			// default charset, under the Content-Type the task supplied.
			StringBuilder sb = new StringBuilder();
			RequestFactory.appendParams(sb, params);
			byte[] buffer = sb.toString().getBytes();
			if (buffer != null) {
				httpCon.setDoOutput(true);
				DataOutputStream dos = new DataOutputStream(
						httpCon.getOutputStream());
				dos.write(buffer);
				dos.flush();
				dos.close();
			}
		}
	}

	@Override
	public final HttpResponse executeGet(String proxyHost,
			 int proxyPort, int networkType, String userAgent,
			 String addr) throws Exception {
		return doExecute(null, proxyHost, proxyPort, networkType, userAgent, addr);
	}

	/**
	 * The steps follow the order the connection requires: proxy and timeouts when it is opened,
	 * then request properties, then method and body, then getResponseCode, which sends the request
	 * and reads the status.
	 */
	private HttpResponse doExecute(
			 RequestTask<?> task,
			 String proxyHost, int proxyPort,
			 int networkType,  String userAgent,
			String addr) throws Exception {
		// A null task means a plain GET of addr.
		boolean hasRequest = task != null;

		URL url = new URL(hasRequest ? task.getUrl() : addr);
		HttpURLConnection httpCon;
		if ((networkType == ConnectivityManager.TYPE_MOBILE) && (proxyHost != null)
				&& (proxyHost.length() > 0) && (proxyPort > 0)) {
			Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost,
					proxyPort));

			httpCon = (HttpURLConnection) url.openConnection(p);
		} else {
			httpCon = (HttpURLConnection) url.openConnection();
		}
		int timeout = 0;
		if (hasRequest) {
			task.setConnection(httpCon);
			timeout = task.getTimeout();
		} else {
			// Without a task, a mobile network gets 25000 ms and other networks get 20000 ms.
			if (networkType == ConnectivityManager.TYPE_MOBILE) {
				timeout = 25000;
			} else {
				timeout = 20000;
			}
		}
		// A timeout of 0 or below leaves both connection timeouts at the connection's own
		// defaults.
		if (timeout > 0) {
			httpCon.setConnectTimeout(timeout);
			httpCon.setReadTimeout(timeout);
		}
		httpCon.setUseCaches(false);
		httpCon.setDoInput(true);
		if ((this.sslSocketFactory != null)
				&& ("https".equals(url.getProtocol()))) {
			HttpsURLConnection httpsCon = (HttpsURLConnection) httpCon;
			httpsCon.setSSLSocketFactory(this.sslSocketFactory);
		}
		if (!TextUtils.isEmpty(userAgent)) {
			httpCon.setRequestProperty("User-Agent", userAgent);
		}
		if (this.cookies.size() > 0) {
			// All stored cookies go out in one header on each request this executor makes.
			httpCon.setRequestProperty("Cookie", buildCookieHeader());
		}

		if (hasRequest) {
			int method = task.getMethod();
			switch (method) {
			case 1:
				httpCon.setRequestMethod("GET");
				break;
			case 3:
				httpCon.setRequestMethod("DELETE");
				break;
			case 4:
				httpCon.setRequestMethod("PUT");
				writeRequestBody(httpCon, task, true);
				break;
			default:
				httpCon.setRequestMethod("POST");
				writeRequestBody(httpCon, task, false);
			}
		} else {
			httpCon.setRequestMethod("GET");
		}

		// The protocol name comes from the URL scheme, so an https request reports https/1.1 in
		// its status line.
		ProtocolVersion pv = new ProtocolVersion(url.getProtocol(), 1, 1);

		// getResponseCode returns -1 when the reply is not valid HTTP, and that case becomes an
		// InternalException instead of a status line.
		if (httpCon.getResponseCode() == -1) {
			throw new InternalException(
					"Could not retrieve response code from HttpUrlConnection.");
		}
		BasicStatusLine responseStatus = new BasicStatusLine(pv,
				httpCon.getResponseCode(), httpCon.getResponseMessage());

		BasicHttpResponse response = new BasicHttpResponse(responseStatus);

		HttpEntity responseEntity = toHttpEntity(httpCon);
		response.setEntity(responseEntity);
		for (Map.Entry<String, List<String>> entry : httpCon.getHeaderFields()
				.entrySet()) {
			// getHeaderFields puts the status line under a null key, so skipping null keys keeps
			// it out of the headers.
			if (entry.getKey() != null) {
				List<String> headerValues = entry.getValue();
				for (String value : headerValues) {
					// The match is case-sensitive. Only the name=value pair before the first ';' is
					// stored, split at its first '=', so "sid=a=b; Path=/" stores sid as "a=b". A
					// later cookie with the same name replaces the earlier one.
					if ("Set-Cookie".equals(entry.getKey())) {
						String[] fields = value.split(";")[0].split("=", 2);
						if (fields.length > 1) {
							this.cookies.put(fields[0], fields[1]);
						}
					}
					org.apache.http.Header header = new BasicHeader(
							entry.getKey(), value);
					response.addHeader(header);
				}
			}
		}
		return response;
	}

	/**
	 * Writes one form-data part per param: the boundary line, the disposition with the name, a
	 * blank line, then the value passed through RequestFactory.encode. A null or empty list writes
	 * nothing.
	 */
	private static void writeFormParams(List<NameValuePair> params,
			 String pathSeparator, DataOutputStream wr)
			throws IOException {
		if ((params != null) && (params.size() > 0)) {
			for (NameValuePair param : params) {
				String value = param.getValue();
				wr.writeBytes("--" + pathSeparator + "\r\n");
				wr
						.writeBytes("Content-Disposition: form-data; name=\""
								+ param.getName() + "\"\r\n");
				wr.writeBytes("\r\n");
				wr.writeBytes(RequestFactory.encode(value) + "\r\n");
			}
		}
	}

	/**
	 * Writes one part header with the field name, encoded file name and content type, then copies
	 * the stream and ends with CRLF. The stream is not closed here.
	 */
	private static void writeFilePart( InputStream inpuStream,
			 String pathSeparator,  DataOutputStream wr,
			 String name,  String contentType,
			 String fileparam) throws IOException {
		wr.writeBytes("--" + pathSeparator + "\r\n");
		wr.writeBytes("Content-Disposition: form-data; name=\"" + name
				+ "\"; filename=\"" + RequestFactory.encode(fileparam)
				+ "\"\r\n");
		wr.writeBytes("Content-Type: " + contentType + "\r\n");
		wr.writeBytes("\r\n");
		copyStream(inpuStream, wr);
		wr.writeBytes("\r\n");
	}

	/**
	 * Writes the closing delimiter, which is the boundary followed by two dashes, and then one
	 * extra blank line.
	 */
	private static void writeMultipartEnd( String pathSeparator,
			 DataOutputStream wr) throws IOException {
		wr.writeBytes("--" + pathSeparator + "--\r\n");
		wr.writeBytes("\r\n");
	}

	/**
	 * Copies in 8192-byte chunks until read returns -1. Neither stream is flushed or closed here,
	 * since callers do that.
	 */
	private static void copyStream( InputStream inputStream,
			 DataOutputStream wr) throws IOException {
		byte[] bytes = new byte[8192];

		while (true) {
			int count = inputStream.read(bytes);
			if (count == -1) {
				break;
			}
			wr.write(bytes, 0, count);
		}
	}

	/**
	 * Joins the cookies as name=value; with no spaces, in HashMap iteration order. For example,
	 * sid=a and lang=en can give sid=a;lang=en; with a trailing semicolon.
	 */
	private String buildCookieHeader() {
		Set<Map.Entry<String, String>> set = this.cookies.entrySet();
		StringBuilder header = new StringBuilder();
		for (Map.Entry entry : set) {
			header.append((String) entry.getKey()).append("=").append(
					(String) entry.getValue() + ";");
		}
		String headerStr = header.toString();
		header.delete(0, header.length());
		return headerStr;
	}
}
