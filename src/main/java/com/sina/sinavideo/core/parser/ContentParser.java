/*
 * Shared helpers for response parsers: one pulls a charset name out of a Content-Type value, and
 * the other inflates a gzip response body into a string in that charset.
 */
package com.sina.sinavideo.core.parser;

import android.text.TextUtils;

import com.sina.sinavideo.interfaces.response.parser.ResponseParser;
import com.sina.sinavideo.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;

public abstract class ContentParser<T> implements ResponseParser<T> {
	
	/**
	 * Takes everything after "charset=" and trims it, falling back to UTF-8 when the text is
	 * empty, has no charset or ends right after it. Example: "text/html; charset=GBK" gives "GBK".
	 */
	public static String parseCharset(String contentType) {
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
	
	public static String readGzipContent(HttpEntity entity) throws UnsupportedEncodingException, IllegalStateException, IOException {
		StringBuilder content = new StringBuilder();
			
		String charset = parseCharset(entity.getContentType().toString());
		Logger.debug("FastJsonParser", "getResponseContentGZip --- charset = " + charset);
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(entity.getContent()), charset));
		
	    String currentLine;
		try {
			// readLine drops line breaks, so lines are joined with no separator.
			while ((currentLine = reader.readLine()) != null) {
				content.append(currentLine);
			}
		} finally {
			reader.close();
		}
		
		return content.toString();
	}
}
