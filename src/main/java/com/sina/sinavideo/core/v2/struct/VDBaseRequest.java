/*
 * Runs a request for a VDBaseRequestDelegate. execute first reads the file cache (Global) or the
 * database cache (HalfDB), reports that result, and submits a network task when the cache is stale
 * or empty, so the delegate hears up to twice. The RequestExecutor calls onSuccess or onFailure,
 * which post to the creating thread's handler. onSuccess turns the raw object into a model through
 * the subclass's parse, notifies the delegate and saves the model to a file or the database.
 * cancel drops the delegate and cancels the submitted task.
 */
package com.sina.sinavideo.core.v2.struct;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.alibaba.fastjson.JSONException;
import com.sina.sinavideo.core.exception.InternalException;
import com.sina.sinavideo.core.exception.ParseException;
import com.sina.sinavideo.core.http.RequestFactory;
import com.sina.sinavideo.core.parser.JsonParser;
import com.sina.sinavideo.core.v2.struct.VDRequestStruct.eVDBaseRequestRawDataType;
import com.sina.sinavideo.core.v2.struct.VDRequestStruct.eVDRequestStructCacheType;
import com.sina.sinavideo.core.v2.struct.VDRequestStruct.eVDRequestStructSaveType;
import com.sina.sinavideo.core.v2.util.DebugLog;
import com.sina.sinavideo.interfaces.error.ApiMarker;
import com.sina.sinavideo.interfaces.http.RequestExecutor;
import com.sina.sinavideo.interfaces.http.RequestTask;
import com.sina.sinavideo.interfaces.http.ResultCallback;

import java.io.IOException;

import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public abstract class VDBaseRequest implements ResultCallback<Object>{
	
	public interface VDBaseRequestDelegate {
		public void onSuccess(VDRequestStruct request);
		public void onError(VDRequestStruct request);
	}
	
	private VDBaseRequestDelegate delegate = null;
	private VDRequestStruct request = null;
	private DbCacheBase cache = null;
	private RequestExecutor httpHandler = null;
	@SuppressLint("unused")
	private String tag = "";
	private long lastCacheTime = 0;
	
	/**
	 * Bound to the constructing thread's Looper. onSuccess and onFailure post here, so field writes
	 * and delegate callbacks run on that thread.
	 */
	private Handler handler =  new Handler();
	
	private final class VDJsonParser extends JsonParser<Object>{
		@Override
		public Object parse(String json) throws JSONException, IOException,
				ParseException, InternalException{
			JSONObject jsObj = null;
			try {
				// Malformed JSON is logged and produces null instead of an exception.
				jsObj = new JSONObject(json);
			} catch (Exception e){
				DebugLog.log("VDBaseRequest", e.getMessage());
				jsObj = null;
			}
			return jsObj;
		}
	}
	
	private final class VDXmlParser extends JsonParser<Object>{
		@Override
		public Object parse(String json) throws JSONException, IOException,
				ParseException, InternalException{
			// This parser yields null for every input.
			return null;
		}
	}
	
	/*convert data object to model object*/
	protected abstract VDBaseModel parse(Object object, 
			eVDBaseRequestRawDataType rawDataType) throws Exception;
	
	/*Begin the http request*/
	public final void execute(VDRequestStruct request, 
			VDBaseRequestDelegate delegate,
			RequestExecutor httpHandler) {
		this.delegate = delegate;
		this.request = request;
		// A null argument keeps the executor from an earlier execute, so a reused instance can run
		// again without passing it.
		if (httpHandler != null) {
			this.httpHandler = httpHandler;
		}
		// Any missing piece is reported straight away through onError, and no cache read or
		// network task follows.
		if (this.delegate == null || this.request == null || this.httpHandler == null) {
			DebugLog.log("VDBaseRequest", 
					"请求参数不能为空!" 
					+ "VDRequestStruct=" + request  
					+ "--VDBaseRequestDelegate=" + delegate
					+ "--IHttpHandler=" + httpHandler);
			// With no request struct the error goes out on a new one.
			if (this.request == null) {
				this.request = new VDRequestStruct();
			}
			this.request.errorMessage = "请求参数为空!";
			this.request.useCache = true;
			notifyDelegate(this.request, false);
		}else {
			/*检查是否需要重新请求数据*/
			boolean cacheStale = true;
			// Only Global has an expiry. For every other cache type cacheStale stays true
			// and the network is always hit. lastCacheTime 0 counts as stale.
			if (this.request.cacheType == VDRequestStruct.eVDRequestStructCacheType.Global) {
				int timeout = this.request.cacheMaxAge;
				// Example: cacheMaxAge 7200 and a lastCacheTime 5000 ms ago give 5000 > 7200,
				// which is false, so the cache is fresh.
				cacheStale = lastCacheTime == 0 ? true : (System.currentTimeMillis() - lastCacheTime > timeout) ? true : false;
			}
			
			/*读取缓冲数据*/
			boolean success = false;
			// An exception here, including one thrown by the delegate, skips the cache report and
			// forces the network branch, because success stays false.
			try {
				success = loadCache(this.request);
				/*发送缓冲数据*/
				this.request.useCache = !cacheStale;
				// Sent even on a cache miss, so the delegate can get onError with loading=true
				// before the network answer; for non-Global types useCache is always false.
				notifyDelegate(this.request, success);
			} catch (Exception e){
				e.printStackTrace();
				DebugLog.log("VDBaseRequest", "读取缓冲失败!" + e.getMessage());
				success = false;
			}
			
			/*进行网络请求*/
			if (cacheStale || !success) {
				RequestTask task = null;
				// Only Json and XML create a task, and the enum has no other value.
				if (this.request.rawDataType == eVDBaseRequestRawDataType.Json) {
					VDJsonParser jsonParser = new VDJsonParser();
					task = RequestFactory.create(this.request.method, 
							this.request.path, this.request.params, jsonParser, this);
				}else if (this.request.rawDataType == eVDBaseRequestRawDataType.XML) {
					VDXmlParser xmlParser = new VDXmlParser();
					task = RequestFactory.create(this.request.method, 
							this.request.path, this.request.params, xmlParser, this);
				}
				this.httpHandler.submit(task);
				this.request.handleId = task.getRequestId();
			}
		}
	}
	
	/*Cancel the http request*/
	public final void cancel() {
		// Clearing the delegate first silences any callback already posted to the handler, since
		// notifyDelegate checks for null. It relies on execute having set request and httpHandler.
		delegate = null;
		httpHandler.cancel(request.handleId);
	}
	
	/**
	 * Compares the caller-assigned requestId, not the executor's handleId.
	 */
	public final boolean matchesRequestId(long requestId) {
		return (request != null && request.requestId == requestId);
	}
	
	/*Notify delegate the result task*/
	private void notifyDelegate(final VDRequestStruct struct, 
			final boolean success) {		
		if (delegate != null) {
			if (success) {
				delegate.onSuccess(struct);
			}else {
				delegate.onError(struct);
			}
		}
	}
	
	@Override
	public final void onSuccess(final Object result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				request.loading = false;
				request.useCache = true;
				if (result == null) {
					request.errorMessage = "无数据!";
					notifyDelegate(request, false);
				}else {
					if (request != null) {
						VDBaseModel model = null;
						try {
							model = parse(result, request.rawDataType);
							// A null model ends the run silently: no delegate call and no save.
							if (model == null) {
								return;
							}
						}catch (Exception e) {
							DebugLog.log("VDBaseRequest", 
									e.getMessage());
							request.errorMessage = "数据解析出错!";
							notifyDelegate(request, false);
							return;
						}
						
						
						// parsed must be true before saving, because VDModelCache.save ignores
						// unparsed structs.
						request.parsed = true;
						request.model = model;
						notifyDelegate(request, true);
						
						/*Global cache*/
						if (request.cacheType == eVDRequestStructCacheType.Global
								|| request.saveType == eVDRequestStructSaveType.SaveToFile) {
							VDModelCache modelCache = new VDModelCache(request);
							try {
								modelCache.save(request.model);
							}catch (Exception e) {
								e.printStackTrace();
							}
							return;
						}
						
						/*DB cache*/
						if (request.cacheType == eVDRequestStructCacheType.HalfDB
								|| request.saveType == eVDRequestStructSaveType.SaveToDB) {
							try {
								// For HalfDB the cache built in loadCache is reused; SaveToDB with
								// another cache type builds one on its first save.
								if (cache == null) {
									cache = createDbCache(request);
								}
								cache.save(request.model);
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Returns true only when a cached model was found and placed in struct.model. It sets
	 * loading=true and parsed=false either way.
	 */
	private boolean loadCache(VDRequestStruct struct) throws Exception {
		boolean success = true;
		struct.loading = true;
		struct.parsed = false;
		
		/*只使用文件缓冲数据*/
		if (struct.cacheType == VDRequestStruct.eVDRequestStructCacheType.Global) {
			try {
				success = true;
				VDModelCache modelCache = new VDModelCache(struct);
				VDBaseModel model = modelCache.load();
				if (model != null) {
					struct.model = model;
					struct.parsed = false;
					struct.loading = true;
				}else {
					success = false;
				}
			}catch (Exception e) {
				e.printStackTrace();
				success = false;
			}
		}
		/*使用数据库缓冲数据*/
		else if (struct.cacheType == VDRequestStruct.eVDRequestStructCacheType.HalfDB) {
			try {
				success = true;
				if (cache == null) {
					cache = createDbCache(struct);
				}
				VDBaseModel model = cache.load();
				if (model != null) {
					struct.model = model;
					struct.parsed = false;
					struct.loading = true;
				}else {
					success = false;
				}
			}catch (Exception e) {
				DebugLog.log("VDBaseRequest", e.getMessage());
				success = false;
			}
		}else {
			success = false;
		}
		return success;
	}

	
	/**
	 * Returns a ReflectDbCache for HalfDB or SaveToDB and null otherwise.
	 */
	private static DbCacheBase createDbCache(VDRequestStruct struct) throws Exception {
		DbCacheBase cache = null;
		if (struct.cacheType == VDRequestStruct.eVDRequestStructCacheType.HalfDB
				|| struct.saveType == VDRequestStruct.eVDRequestStructSaveType.SaveToDB) {
			cache = new ReflectDbCache(struct);
		}
		return cache;
	}

	@Override
	public final void onFailure(final ApiMarker error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// request.model may still hold the model loadCache found; parsed=false marks it as
				// not coming from this response.
				request.loading = false;
				request.parsed = false;
				request.useCache = true;
				// The error's string form becomes the message the delegate shows.
				request.errorMessage = error.toString();
				notifyDelegate(request, false);
			}
		});
	}
}
