/*
 * Turns an HTTP response body into a T through the subclass's parse method, for plain and
 * gzip-compressed bodies. Both paths take the charset from the Content-Type header and copy the
 * body text into the caller's StringBuilder before parsing. They differ on failure: the plain path
 * swallows every error and returns null, while the gzip path lets read errors through and rethrows
 * parse errors as ParseException.
 */
package com.sina.sinavideo.core.parser;

import android.text.TextUtils;

import com.sina.sinavideo.core.exception.InternalException;
import com.sina.sinavideo.core.exception.ParseException;
import com.sina.sinavideo.core.v2.util.DebugLog;
import com.sina.sinavideo.interfaces.response.parser.ResponseParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * 响应结果抽象类
 *
 * @param <T>
 */
public abstract class JsonParser<T> implements ResponseParser<T> {

	/**
	 * 解析json字符串
	 * @Method parse
	 *
	 * @param data
	 *
	 * @return	T
	 */
	public abstract T parse(String data) throws JSONException, IOException,
			ParseException, InternalException;

	@Override
	public final T parseResponse(HttpEntity entity,
			final StringBuilder sb) throws Exception {
		T result = null;
		// Any failure, including bad JSON, ends in null rather than an exception. A missing
		// Content-Type header reads as UTF-8. sb holds the body only if it was read.
		try {
			 String charset = getCharset(entity.getContentType() == null ? null : entity.getContentType().toString());
			 DebugLog.debug("JsonParser", "getResponseContent --- charset = " + charset);
			 // EntityUtils reads the whole body in the given charset.
			 String content = EntityUtils.toString(entity, charset);
			 sb.append(content);
			 result = parse(content);
		} catch (Exception e) {
			
		}
		
		return result;

	}

	@Override
	public final T parseGzip(HttpEntity entity,
			StringBuilder sb) throws Exception {
		T result = null;
		String charset = getCharset(entity.getContentType() == null ? null : entity.getContentType().toString());
		
		DebugLog.debug("JsonParser", "parseGzip --- charset = " + charset);
		
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(new GZIPInputStream(entity.getContent()), charset));
		
	    String currentLine;
		try {
			// Lines are appended without their breaks, so sb ends up holding the body as one line.
			while ((currentLine = reader.readLine()) != null) {
				sb.append(currentLine);
			}
		} finally {
			reader.close();
		}
		// Only parse failures are wrapped here, and the JSON case also carries the text that
		// failed.
		try {
			result = parse(sb.toString());
		} catch (IllegalStateException e) {
			DebugLog.error("JsonParser", "IllegalStateException content ["
					+ sb.toString() + "]");
			throw new ParseException(e);
		} catch (JSONException e) {
			DebugLog.error("JsonParser", "JSONException content ["
					+ sb.toString() + "]");
			throw new ParseException(e,sb.toString());
		} finally {
			// Runs whether parsing succeeds or fails; the body has already been read, so this only
			// releases the entity.
			entity.consumeContent();
		}
		return result;
	}
	
	/**
	 * Same rule as ContentParser.parseCharset: UTF-8 unless a non-empty value follows "charset=".
	 */
	private static String getCharset(String contentType) {
		String charset = "UTF-8";
		if (!TextUtils.isEmpty(contentType)) {
			int startIndex = contentType.indexOf("charset=");
			if (startIndex >= 0) {
				int endIndex = startIndex + 8;
				charset = contentType.substring(endIndex).trim();
				if (charset.length() <= 0) {
					charset = "UTF-8";
				}
			}
		}
		return charset;
	}
}
