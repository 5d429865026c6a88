package com.sina.sinavideo.core.v2.struct;

import com.sina.sinavideo.core.v2.struct.VDBaseRequest.VDBaseRequestDelegate;
import com.sina.sinavideo.interfaces.http.RequestExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 请求单例类，包含了所有队列中的请求的入队、出队操作
 * 
 */
public final class RequestCache {

	/* singleton */
	public static RequestCache getInstance() {
		
		return InstanceHolder.instance;
	}

	/* instance holder */
	static final class InstanceHolder {
		static RequestCache instance = new RequestCache();
	}

	/* private member */
	private long serialCounter = 0; // requestId 序号
	/**
	 * A request can only be cancelled with the same delegate object it was enqueued with.
	 */
	private HashMap<VDBaseRequest.VDBaseRequestDelegate, List<VDBaseRequest>> requestsByDelegate = new HashMap<VDBaseRequest.VDBaseRequestDelegate, List<VDBaseRequest>>(); // key为对request发起者的标记，cancel的时候，也需要对应的标记才能移出队列
	public RequestExecutor requestExecutor = null;

	/* private constructor(singleton) */
	private RequestCache() {
	}

	/**
	 * add a new task to request queue
	 * 
	 * @param req
	 * @param struct
	 * @param delegate
	 */
	public final void enqueue(VDBaseRequest req, VDRequestStruct struct,
			VDBaseRequestDelegate delegate) {
		// setup; execute reports a null struct to the delegate.
		if (struct != null) {
			struct.requestId = ++serialCounter;
		}

		// add to list by delegate
		// Each delegate gets its own list on its first request. requestId values start at 1 and
		// grow by one per enqueue.
		List<VDBaseRequest> reqs = requestsByDelegate.get(delegate);
		if (reqs == null) {
			reqs = new ArrayList<VDBaseRequest>();
			requestsByDelegate.put(delegate, reqs);
		}
		// The request is tracked before execute, so it can be cancelled while it runs.
		reqs.add(req);

		// execute.
		req.execute(struct, delegate, requestExecutor);
	}

	/**
	 * cancel all requests for caller.
	 * 
	 * @param delegate
	 */
	public final void cancelAll(VDBaseRequestDelegate delegate) {
		// The delegate's entry is removed and every listed request gets cancel().
		List<VDBaseRequest> reqs = requestsByDelegate.remove(delegate);
		if (reqs != null) {
			for (VDBaseRequest req : reqs) {
				req.cancel();
			}
		}
	}

	/**
	 * remove the first request of the caller that matches requestId.
	 * 
	 * @param delegate
	 * @param requestId
	 */
	public final void cancel(VDBaseRequestDelegate delegate, long requestId) {
		List<VDBaseRequest> reqs = requestsByDelegate.get(delegate);
		if (reqs != null) {
			int size = reqs.size();
			for (int i = 0; i < size; i++) {
				VDBaseRequest req = reqs.get(i);
				if (req.matchesRequestId(requestId)) {
					// This only drops the request from the list and does not call req.cancel().
					// Returning right after the removal keeps the cached size valid.
					reqs.remove(i);
					return;
				}
			}
		}
	}
}
