/*
 * Holds everything one HTTP call needs (method, URL, parameters, upload data, parser, callback,
 * timeout) and serves as the RequestTask the executor runs. The constructor takes a process-wide
 * sequence number as the request id. The executor reads the getters to build the call, attaches
 * the live connection through setConnection, and reports back through setResult or setError, which
 * forward to the callback when one is set. abort tears down the attached connection and clears it,
 * so a request in flight can be stopped from another thread.
 */
package com.sina.sinavideo.core.http;

import com.sina.sinavideo.interfaces.error.ApiMarker;
import com.sina.sinavideo.interfaces.http.RequestTask;
import com.sina.sinavideo.interfaces.http.ResultCallback;
import com.sina.sinavideo.interfaces.listener.RequestBody;
import com.sina.sinavideo.interfaces.response.parser.ResponseParser;
import com.sina.sinavideo.util.Logger;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * 发送GET或者POST请求时，需要的请求体内容
 */
class AbstractHttpRequest<T> implements RequestTask<T>{

	// 请求的唯一编号
	private int requestId;
	
	// 全局自增的请求序号
	private static int sequence;
	
	/**
	 * Guards sequence so that concurrent constructors never hand out the same id.
	 */
	private static Object lock = new Object();

	// 结果的解析器
	private ResponseParser<?> parser;

	// 请求的优先级
	private int priority;
	// 请求的输入流
	private InputStream inputStream;

	// 上传的文件
	private File file;
	// 请求结果回调
	private ResultCallback<T> callback;
	// form name of the payload part
	private String payloadName;
	// 请求链接的数据编码
	private String charset;
	// 请求地址
	private String url;

	private String body;
	
	// 链接的请求方式，POST，GET
	private int method;
	// 请求参数
	private List<NameValuePair> params;

	private RequestFactory.RequestBody payload;
	// form name of the stream or file part
	private String path;
	// 监听请求情况
	private RequestBody listener;
	// connect and read timeout in ms; -1 leaves the defaults
	private int timeout = -1;
	
	// 请求体内容的类型
	private String contentType = null;
	
	private Object connection;
	
	/**
	 * 默认的请求，连接处理
	 */
	AbstractHttpRequest(int method,String url,List<NameValuePair> params) {
		// Ids count up from 1; when the counter reaches Integer.MAX_VALUE it is reset, so that
		// request gets 0 and the next gets 1 again, meaning ids repeat only after about two
		// billion requests.
		synchronized (lock) {
			sequence++;
			if(sequence >= Integer.MAX_VALUE){
				sequence = 0;
			}
			this.requestId = sequence;
		}
		this.method = method;
		this.url = url;
		this.params = params;
		
		// Every request built here starts at priority 1 and this class has no setter for it, so in
		// the executor's priority queue these requests tie and their relative order is not
		// guaranteed.
		this.priority = 1;
		this.parser = null;
	}
	
	@Override
	public final int getRequestId(){
		return requestId;
	}
	
	@Override
	public final int getPriority(){
		return priority;
	}
	
	/**
	 * 获取将要处理的数据
	 */
	@Override
	public final InputStream getInputStream() {
		return inputStream;
	}
	
	@Override
	public final void start(){ 
		body = null;
	}

	@Override
	public final ResponseParser<?> getParser() {
		// 返回结果解析器
		return parser;
	}
	
	@Override
	public final void setParser(ResponseParser<?> parser) {
		// 设置结果解析器
		this.parser = parser;
	}
	
	@Override
	public final void setCallback(ResultCallback<T> callback) {
		// 将回调内容写入，注意GC
		this.callback = callback;
	}
	
	@Override
	public final File getFile() {
		return file;
	}
	
	// 通知请求成功
	@Override
	public final void setResult(T result) {
		Logger.debug(AbstractHttpRequest.class.getSimpleName(), "onComplete [ " + requestId + " , " + callback + " , " + result + " , " + url + " ]");
		// callback is null after setCallback(null), as when the executor's cancel detaches it, and
		// then the outcome is only logged.
		if(callback != null){
			callback.onSuccess(result);
		}
	}
	// 通知请求失败
	@Override
	public final void setError(ApiMarker error) {
		Logger.debug(AbstractHttpRequest.class.getSimpleName(), "onFailure [ " + requestId + " , " + callback + " , " + error + " , " + url + " ]");
		if(callback != null){
			callback.onFailure(error);
		}
	}
	
	@Override
	public final List<NameValuePair> getParams() {
		return params;
	}
	@Override
	public final int getTimeout() {
		return timeout;
	}
	@Override
	public final String getUrl() {
		return url;
	}
	@Override
	public final String getMethodName() {
		String result = null;
		// Method codes 1 to 4 map to verb names; any other code yields null.
		switch (method) {
		case 1:
			result = "GET";
			break;
		case 2:
			result = "POST";
			break;
		case 3:
			result = "delete";
			break;
		case 4:
			result = "PUT";
			break;
		default:
			break;
		}
		return result;
	}
	@Override
	public final int getMethod() {
		return method;
	}
	@Override
	public final String getContentType() {
		// Falls back to form encoding when no content type was set.
		return contentType == null ? "application/x-www-form-urlencoded" : contentType;
	}
	@Override
	public final String getPayloadName() {
		return payloadName;
	}
	@Override
	public final String getCharset() {
		return charset;
	}
	@Override
	public final Object getPayload() {
		return payload;
	}
	@Override
	public final RequestBody getListener() {
		return listener;
	}
	@Override
	public final String getPath() {
		return path;
	}
	@Override
	public final void setConnection(Object value) {
		// Holds the live HttpURLConnection or HttpUriRequest so abort can close it from
		// another thread.
		connection = value;
	}
	/**
	 * 尝试中断请求，如果网络性能好，接口未刷新，还在排队，也未必能到达终止命令
	 * 已经进入请求的，则网络断开，请求会抛出异常
	 */
	@Override
	public final boolean abort(boolean force) {
		// Returns true only if a live connection was aborted. False means nothing was attached
		// yet; cancel reads that as "still queued".
		boolean result = false;
		if (connection != null) {
			if (connection instanceof HttpURLConnection) {
				HttpURLConnection urlConnection = (HttpURLConnection)connection;
				// A non-forced abort closes the response stream before disconnecting; a forced
				// one, as cancel uses, disconnects directly.
				if(!force){
					try {
						urlConnection.getInputStream().close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					urlConnection.disconnect();
					result = true;
				} catch (Exception e) {
					e.printStackTrace();
					result = false;
				}
			} else if (connection instanceof HttpUriRequest) {
				try {
					((HttpUriRequest)connection).abort();
					result = true;
				} catch (Exception e) {
					e.printStackTrace();
					result = false;
				}
			}
			// Clearing the reference makes any later abort return false, since nothing is left to
			// tear down.
			connection = null;
		}else{
			result = false;
		}
		return result;
	}
}
