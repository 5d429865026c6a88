/*
 * Runs RequestTasks on a small prioritized thread pool and turns each HTTP response into a parsed
 * result or an error for the task's callback. submit wraps a task in a ConnectTask, or in an
 * upload task when a file is attached, records it in the id map and queues it. A worker then
 * checks connectivity, executes through the HTTP engine, parses a 200 body or builds an error from
 * any other status, and finally drops the map entry and aborts the connection. cancel uses the
 * same map to detach callbacks and then either abort the live connection or pull a still-queued
 * task. fetch is a direct GET that bypasses the queue.
 */
package com.sina.sinavideo.core.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sina.sinavideo.core.client.HttpClientHolder;
import com.sina.sinavideo.core.exception.HttpException;
import com.sina.sinavideo.core.exception.InternalException;
import com.sina.sinavideo.core.exception.PackException;
import com.sina.sinavideo.core.exception.ParseException;
import com.sina.sinavideo.core.http2.ApacheHttpExecutor;
import com.sina.sinavideo.core.http2.HttpExecutor;
import com.sina.sinavideo.core.http2.UrlConnectionExecutor;
import com.sina.sinavideo.core.parser.ContentParser;
import com.sina.sinavideo.core.upload.UploadFileResponse;
import com.sina.sinavideo.core.upload.UploadWakeLockTask;
import com.sina.sinavideo.interfaces.http.RequestExecutor;
import com.sina.sinavideo.interfaces.http.RequestTask;
import com.sina.sinavideo.interfaces.response.parser.ResponseParser;
import com.sina.sinavideo.util.Logger;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求核心实现
 */
public abstract class HttpHandlerImpl implements RequestExecutor {
	/**
	 * Maps requestId to its task so cancel can find it. Entries are removed when the task
	 * finishes, or leaves the queue without running.
	 */
	private ConcurrentHashMap<Integer, ConnectTask<?>> tasks;

	private HttpExecutor engine;

	private ConnectivityManager connectivityManager;
	private Context context;
	// 任务队列
	private BlockingQueue<Runnable> queue;
	private ThreadPoolExecutor executor;

	private String userAgent;

	public HttpHandlerImpl(Context context) {
		this.context = context;
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Devices at Gingerbread or later use the HttpURLConnection-based engine; older ones use
		// the Apache engine on the shared client.
		engine = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? new UrlConnectionExecutor()
				: new ApacheHttpExecutor(HttpClientHolder.getClient());
		tasks = new ConcurrentHashMap<Integer, ConnectTask<?>>();

		// PriorityBlockingQueue is unbounded and 15 is only its initial capacity, so the executor
		// never grows past its 3 core threads and never rejects on its own while running; the size
		// check in submit is what limits waiting tasks to 15.
		queue = new PriorityBlockingQueue<Runnable>(15);
		executor = new ThreadPoolExecutor(3, 4, 1L, TimeUnit.SECONDS, queue,
				new ThreadFactory() {
					private final AtomicInteger counter = new AtomicInteger(1);

					@Override
					public final Thread newThread(Runnable runnable) {
						return new Thread(runnable,
								"HttpHandlerImpl ConnectTask #"
										+ counter.getAndIncrement());
					}
				}, new RejectedExecutionHandler() {
					@Override
					public final void rejectedExecution(Runnable r,
							ThreadPoolExecutor executor) {
						// Drops the head of the queue, which is the highest-priority waiting task,
						// to make room; it fails as canceled and leaves the task map. After
						// shutdown the new task is simply discarded.
						if (!executor.isShutdown()) {
							ConnectTask<?> dropped = (ConnectTask<?>) executor.getQueue().poll();
							if (dropped != null) {
								tasks.remove(dropped.getRequest().getRequestId());
								dropped.getRequest().setError(new InternalException("Request Canceled"));
							}
							executor.execute(r);
						}
					}
				});
	}

	@Override
	@SuppressWarnings("unchecked")
	public final <T> int submit(RequestTask<T> request) {
		// 任务执行代理
		ConnectTask task = null;
		// A task with a file attached runs as an UploadWakeLockTask, which also receives this
		// handler and the context.
		if (request.getFile() == null) {
			task = new ConnectTask<T>(request);
		} else {
			task = new UploadWakeLockTask<T>(this, request, context);
		}

		// 返回当前引起的任务码
		int requestId = request.getRequestId();

		// 将任务压入请求集合，用来面对上层的返回取消
		synchronized (tasks) {
			// The entry is stored before queueing, so a cancel issued right after submit returns
			// can already find the task.
			tasks.put(requestId, task);
		}

		// 队列已满时交给拒绝策略处理
		if (executor.getQueue().size() >= 15) {

			// With 15 or more waiting, the handler drops the head waiting task and then executes
			// this one, so unless the pool is shut down the new task is still queued.
			executor.getRejectedExecutionHandler().rejectedExecution(task,
					executor);
		} else {
			// 置入队列中，等待请求
			executor.execute(task);
		}
		return requestId;
	}

	// 取消指定编号的请求
	@Override
	@SuppressWarnings("unchecked")
	public final void cancel(int id) {
		ConnectTask task = tasks.get(id);
		if (task != null) {
			// Callbacks and parser are detached first, so the caller gets nothing further on
			// either path; with AbstractHttpRequest the "Request Canceled" error below is
			// therefore only logged.
			task.detachCallbacks();
			// 无法中断连接时，说明任务还在排队，直接从队列中移除
			if (!task.getRequest().abort(true)) {
				executor.getQueue().remove(task);
				tasks.remove(id);
				task.getRequest().setError(new InternalException("Request Canceled"));
			}
		}
	}

	// 返回请求，这样就不做耗时加工了，剩下的就是GC的事了
	public class ConnectTask<T> extends PriorityTask {
		private RequestTask<T> request;

		public ConnectTask(RequestTask<T> request) {
			super(request.getPriority());
			this.request = request;
		}

		public final RequestTask<T> getRequest() {
			return request;
		}

		public final void detachCallbacks() {
			// 解除回调和解析器
			if (request != null) {
				request.setCallback(null);
				request.setParser(null);
			}
		}

		/**
		 * Empty hooks for subclasses: run calls onStart before the connectivity check and onFinish
		 * in its finally block, so onFinish is skipped when there is no network.
		 */
		public void onStart() {

		}

		public void onFinish() {

		}

		private void removeTask(int requestId) {
			synchronized (tasks) {
				tasks.remove(requestId);
			}
		}

		@Override
		@SuppressWarnings("unchecked")
		public void run() {
			// responseCode and spendTime stay -1 unless a response arrives, which marks in the
			// final log a call that failed before any status line.
			int responseCode = -1;

			// 以后台优先级运行
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			// 这里应该记录时长，执行以下步骤
			long startTime = SystemClock.elapsedRealtime();
			long spendTime = -1;
			// 置入启动走的步骤
			// 就在正式进入连接执行时发起的
			onStart();

			String url = "";

			try {
				// Builds a log tag such as "GET /list"; it stays empty if building it throws.
				url = request.getMethodName() + " " + request.getUrl();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 判断网络是否已经连接
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			// This early exit sits before the try, so its finally does not run; it removes the map
			// entry and logs by itself, and abort and engine shutdown are not called.
			if (networkInfo == null
					|| networkInfo.getState() != NetworkInfo.State.CONNECTED) {
				request.setError(new InternalException(3001, url));
				removeTask(request.getRequestId());
				doInfinally(url, responseCode, startTime, spendTime);
				// 没网络直接离开线程
				return;
			}

			String proxyHost = Proxy.getDefaultHost();
			int proxyPort = Proxy.getDefaultPort();
			// Each exception becomes an error for the callback; the narrower socket and timeout
			// types sit above IOException, and ConnectException above SocketException, because
			// Java rejects a catch placed after one for its supertype.
			try {
				HttpResponse response = engine.execute(request, proxyHost,
						proxyPort, networkInfo.getType(), userAgent);
				spendTime = SystemClock.elapsedRealtime() - startTime;

				// 只有返回200时才解析数据
				responseCode = response.getStatusLine().getStatusCode();
				// Only a 200 body goes to the parser; any other status, even another 2xx, takes
				// the error branch.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					// 判断是否GZIP编码数据
					Header header = response
							.getFirstHeader(HTTP.CONTENT_ENCODING);

					// 这里不做数据的判定了，出现异常的原因已经在异常中获得了
					ResponseParser parser = request.getParser();
					// Without a parser the body is not read here: uploads get an
					// UploadFileResponse wrapping the entity, other requests a null result.
					if (parser == null) {
						// 无解析器就说明不需要数据了
						if (request.getFile() != null) {
							((RequestTask) request).setResult(new UploadFileResponse(response
									.getEntity()));
						} else {
							request.setResult(null);
						}
					} else {
						StringBuilder builder = new StringBuilder();

						Object data;
						if (parser instanceof ContentParser) {
							if (header != null
									&& header.getValue().equalsIgnoreCase(
											"gzip")) {
								// gzip bodies go through parseGzip, plain ones through
								// parseResponse, whatever the parser type.
								data = parser.parseGzip(
										response.getEntity(), builder);
							} else {
								data = parser.parseResponse(
										response.getEntity(), builder);
							}
						} else {
							if (header != null
									&& header.getValue().equalsIgnoreCase(
											"gzip")) {
								data = parser.parseGzip(
										response.getEntity(), builder);
							} else {
								data = parser.parseResponse(
										response.getEntity(), builder);
							}
						}
						((RequestTask) request).setResult(data);

						// The hook's failures are logged here instead of reaching the outer catch
						// blocks, which could otherwise send an error to the callback after the
						// result was already delivered.
						try {
							checkResponseCallback(request);
						} catch (Throwable e) {
							Logger.info("HttpHandlerImpl", "checkResponseCallback had Throwable!", e);
						}

						int length = builder.length();
						if(length > 0){
							builder.delete(0, length);
						}
					}
				} else {
					// 异常数据需要解析显示
					InternalException error;
					HttpEntity entity = response.getEntity();
					Header header = entity.getContentType();
					String content = null;
					// header.toString() includes the header name, as in "Content-Type:
					// application/json; charset=utf-8", so indexOf gives a positive position when
					// JSON is declared, and only then is the error body read into the exception.
					if (header != null
							&& !TextUtils.isEmpty(header.toString())
							&& header.toString().indexOf("application/json") > 0) {
						Header encodingHeader = response
								.getFirstHeader(HTTP.CONTENT_ENCODING);
						if (encodingHeader != null
								&& encodingHeader.getValue()
										.equalsIgnoreCase("gzip")) {
							// gzip编码数据就需要经过特殊处理
							content = ContentParser.readGzipContent(entity);
						} else {
							String charset = ContentParser
									.parseCharset(entity.getContentType()
											.toString());
							Logger.debug(
									"FastJsonParser",
									"getResponseContent --- charset = "
											+ charset);
							content = EntityUtils.toString(entity, charset);
						}
						error = new InternalException(responseCode, url, content);
					} else {
						error = new InternalException(responseCode, url);
					}
					// 消费掉实体内容
					entity.consumeContent();

					request.setError(error);

					try {
						checkResponseCallback(request);
					} catch (Throwable e) {
						Logger.info("HttpHandlerImpl", "checkResponseCallback had Throwable!", e);
					}
				}
			} catch (PackException exception) {
				request.setError(exception);
			} catch (ClientProtocolException cpe) {
				request.setError(new HttpException(cpe));
			} catch (ConnectTimeoutException cte) {
				request.setError(new HttpException(cte));
			} catch (ConnectException cte) {
				request.setError(new HttpException(cte));
			} catch (SocketTimeoutException cte) {
				request.setError(new HttpException(cte));
			} catch (SocketException cte){
				request.setError(new HttpException(cte));
			} catch (UnknownHostException uhe) {
				request.setError(new HttpException(url, uhe));
			} catch (IOException ex) {
				request.setError(new HttpException(ex));
			} catch (ParseException e) {
				e.printStackTrace();
				request.setError(e);
			} catch (InternalException e) {
				e.getGeneralCode();
				request.setError(e);
			} catch (NullPointerException e) {
				e.printStackTrace();
				request.setError(new InternalException(3001, "NullPointerException"));
			} catch (IllegalStateException is) {
				request.setError(new HttpException(is));
			} catch (Exception e) {
				e.printStackTrace();
				request.setError(new HttpException(e));
			} catch (AssertionError e){
				e.printStackTrace();
				request.setError(new HttpException(e));
			} finally{
				// Runs after every outcome of the try: the map entry is removed, abort(false)
				// closes the stream and disconnects any attached connection, and the engine is
				// shut down.
				onFinish();
				removeTask(request.getRequestId());
				request.abort(false);
				engine.shutdown();

				doInfinally(url, responseCode, startTime, spendTime);
			}
		}

		private final void doInfinally(String tag, int code,
				long startTime, long responseTime) {
			// Total time is measured up to this call, while responseTime is the time until the
			// response arrived, or -1.
			long spendTime = SystemClock.elapsedRealtime() - startTime;
			Logger.info(
					"HttpHandlerImpl",
					"doInfinally{"
							+ tag
							+ ",[status="
							+ code
							+ ",totalTime="
							+ spendTime
							+ ",responseTime=" + responseTime + "]}");
		}

		/**
		 * Called after setResult and after a non-200 setError; it does nothing here, and whatever
		 * it throws is logged by the caller.
		 */
		public void checkResponseCallback(RequestTask<T> task)
				throws Throwable {
			// 回调后的检查，目前不做处理
		}
	}

	@Override
	public final HttpResponse fetch(String url) throws Exception {
		// 判断网络是否已经连接
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		// Without an active network the type passed on is -1; unlike run, fetch does not check the
		// connection state.
		int apmType = -1;

		if (networkInfo != null) {
			apmType = networkInfo.getType();
		}

		String proxyHost = Proxy.getDefaultHost();
		int proxyPort = Proxy.getDefaultPort();
		return engine.executeGet(proxyHost, proxyPort, apmType, userAgent, url);
	}

	/**
	 * 设置请求使用的 User-Agent
	 * 
	 * @param agent
	 */
	@Override
	public final void setUserAgent(String agent) {
		// Used by every run and fetch that starts after this is set.
		userAgent = agent;
		Logger.debug("HttpHandlerImpl", "setUserAgent mUserAgent = " + userAgent);
	}
}
