/*
 * Builds RequestTask instances, moving GET and delete parameters into the URL query before
 * attaching callback and parser.
 */
package com.sina.sinavideo.core.http;

import android.text.TextUtils;

import com.sina.sinavideo.core.exception.InternalException;
import com.sina.sinavideo.interfaces.http.RequestTask;
import com.sina.sinavideo.interfaces.http.ResultCallback;
import com.sina.sinavideo.interfaces.response.parser.ResponseParser;
import com.sina.sinavideo.util.Logger;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 创建请求的生产类
 */
public final class RequestFactory {

	/**
	 * 创建网络请求，GET和DELETE的参数拼接到地址上
	 * 
	 * @param url
	 * @param params
	 * @param parser
	 */
	public static <T> RequestTask<T> create(int method, String url,
			 List<NameValuePair> params,
			final ResponseParser<T> parser, ResultCallback<T> callback) {

		// Methods 1 and 3 carry parameters in the query: "?" starts it, or "&" extends an existing
		// one, so "/list?x=1" with (b, "c d") becomes "/list?x=1&b=c+d"; the caller's list is then
		// cleared and the request gets null params.
		if((method == 1 || method == 3)&&params != null){
			StringBuilder builder = new StringBuilder(url);
			if(builder.indexOf("?") >= 0){
				builder.append("&");
			}else{
				builder.append("?");
			}
			appendParams(builder, params);
			url = builder.toString();
			builder.delete(0, url.length());
			Logger.debug("url", url);
			params.clear();
			params = null;
		}
		
		// 构建请求
		RequestTask<T> request = new AbstractHttpRequest<T>(method,url,params){
			
		};

		request.setCallback(callback);
		request.setParser(parser);

		String contentType = null;
		if (!TextUtils.isEmpty(contentType)) {
			request.start();
		}

		return request;
	}
	
	/**
	 * Joins pairs as name=value with "&" only between them; empty values become empty text, so
	 * [(a,1),(b,"")] gives "a=1&b=".
	 */
	public static void appendParams(StringBuilder encodedParams, List<NameValuePair> params) {
		final int size = params.size();
		int i = 0;
		for (NameValuePair param : params) {
			encodedParams.append(String.format("%1$s=%2$s", 
				encode(param.getName()), encode(param.getValue())));
			if (size > ++i) {
				encodedParams.append("&");
			}
		}
	}
	
	public static String encode(String value) {
		// Uses URLEncoder's single-argument form, which encodes with the platform default charset
		// and turns spaces into "+".
		return TextUtils.isEmpty(value) ? "" : URLEncoder.encode(value);
	}
	
	/**
	 * Supplies raw upload bytes and a file name; getBytes reports failure as InternalException.
	 */
	public interface RequestBody{
		public byte[] getBytes() throws InternalException;
		
		public String getFileName();
	}

}
