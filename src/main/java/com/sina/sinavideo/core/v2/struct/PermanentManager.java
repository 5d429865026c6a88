/*
 * Keeps VDPermanent tasks grouped by key, each told apart within its key by uniqueId, and hands
 * them to the local or remote TaskExecutor chosen by concurrency. restoreAll resubmits terminable
 * tasks, while the two submit methods dispatch tasks in terminal state for one executor and then
 * stop or unbind that service. The manager itself is the callback passed with every submission.
 * onPermanentReceived copies the result into the stored task, broadcasts it locally under action
 * "VDPermanent", and drops it from its key's set.
 */
package com.sina.sinavideo.core.v2.struct;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.sina.sinavideo.core.v2.service.LocalServiceClient;
import com.sina.sinavideo.core.v2.service.TaskExecutor;
import com.sina.sinavideo.core.v2.service.VDPermanentCallback;
import com.sina.sinavideo.core.v2.service.VDRemoteServiceClient;
import com.sina.sinavideo.core.v2.service.VDServiceException;
import com.sina.sinavideo.core.v2.util.AppContext;
import com.sina.sinavideo.core.v2.util.DebugLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 持久化任务（VDPermanent）的维护类，负责调度他们
 */
public final class PermanentManager implements VDPermanentCallback {

	// Concurrency 1 runs in the remote service and 0 in the local one, as
	// submitLocalTasksAndStop and submitRemoteTasksAndUnbind pair them and VDPermanentThreadPool
	// backs them up.
	private TaskExecutor remoteExecutor = VDRemoteServiceClient.getInstance();
	private TaskExecutor localExecutor = LocalServiceClient.getInstance();
	/**
	 * 保存所有的持久化任务，以key为索引号，同一个key的里面可以包含多个，他们之间以uniqueId来区分具体的任务
	 */
	private Map<String, Set<VDPermanent>> permanentsByKey = new HashMap<String, Set<VDPermanent>>();
	
	/**
	 * 获取单例
	 */
	public static PermanentManager getInstance() {
		// The holder class is initialised on first use, so the single instance is created on the
		// first call, and JVM class initialisation makes that happen once.
		return InstanceHolder.instance;
	}

	static final class InstanceHolder {
		static final PermanentManager instance = new PermanentManager();
	}

	/**
	 * Removes every entry in the task's key set whose uniqueId equals the task's, going through
	 * the iterator so the set can change while it is walked. An emptied set is replaced by a null
	 * map value rather than removed, which is why each loop over permanentsByKey.values() checks
	 * for null. Any exception, such as a stored entry with a null uniqueId, is swallowed.
	 */
	private void removeFromSet(final VDPermanent task) {
		try {
			Set<VDPermanent> set = permanentsByKey.get(task.key);
			if (set != null) {

				for (Iterator<VDPermanent> it = set.iterator(); it.hasNext();) {
					if (it.next().uniqueId.equals(task.uniqueId)) {
						it.remove();
					}
				}

				if (set.size() == 0)
					permanentsByKey.put(task.key, null);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 将所有isTerminable的持久化任务交给对应的执行器
	 * 
	 * @throws VDServiceException
	 */
	public final void restoreAll() throws VDServiceException {
		// put to task queue
		if (permanentsByKey != null) {
			for (Set<VDPermanent> tasks : permanentsByKey.values()) {
				if (tasks != null) {
					for (VDPermanent task : tasks) {
						// Only terminable tasks are resubmitted. Concurrency 1 goes to
						// remoteExecutor, 0 to localExecutor, and any other value is not
						// submitted.
						if (task.isTerminable()) {
							if (task.concurrency == 0) {
								localExecutor.executeTask(task, this);
							} else if (task.concurrency == 1) {
								remoteExecutor.executeTask(task, this);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 将uniqueId相同的持久化任务交给对应的执行器
	 * 
	 * @param permanent
	 * @throws VDServiceException
	 */
	private void dispatch(VDPermanent permanent) throws VDServiceException {

		// Looks up the stored set by key and submits each stored entry with the same uniqueId, so
		// the stored object rather than the argument reaches the executor.
		Set<VDPermanent> set = permanentsByKey.get(permanent.key);
		if (set != null) {
			for (VDPermanent pe : set) {
				if (pe.uniqueId.equals(permanent.uniqueId)) {
					TaskExecutor executor = null;
					if (pe.concurrency == 0) {
						executor = localExecutor;
					} else if (pe.concurrency == 1) {
						executor = remoteExecutor;
					}
					// Other concurrency values are not submitted, as in restoreAll.
					if (executor != null) {
						executor.executeTask(pe, this);
					}
				}
			}
		}
	}

	/**
	 * 提交concurrency为0的持久化任务，然后停止本地服务
	 * 
	 * @throws VDServiceException
	 */
	public final void submitLocalTasksAndStop() throws VDServiceException {

		// put to task queue
		for (Set<VDPermanent> tasks : permanentsByKey.values()) {
			if (tasks != null) {
				for (VDPermanent task : tasks) {
					// Only tasks in terminal state with concurrency 0 are picked, and dispatch
					// then submits every entry in that key sharing the task's uniqueId.
					if (task.isTerminalState() && task.concurrency == 0) {
						dispatch(task);
					}
				}
			}
		}

		// Unbinding comes before stopping, and stopLocalService runs even when the client was not
		// bound.
		if (LocalServiceClient.getInstance().isBound()) {
			LocalServiceClient.getInstance().unbind();
		}
		LocalServiceClient.getInstance().stopLocalService();
	}

	/**
	 * 提交concurrency为1的持久化任务，然后解绑远程服务
	 * 
	 * @throws VDServiceException
	 */
	public final void submitRemoteTasksAndUnbind() throws VDServiceException {

		// put to task queue
		for (Set<VDPermanent> tasks : permanentsByKey.values()) {
			if (tasks != null) {
				for (VDPermanent task : tasks) {
					if (task.isTerminalState() && task.concurrency == 1) {
						dispatch(task);
					}
				}
			}
		}
		// The remote service is only unbound here; no stop call is made for it.
		VDRemoteServiceClient.getInstance().unbindService();
	}

	/**
	 * 处理提交的结果，发送广播后，去掉对应的持久化项
	 */
	@Override
	public void onPermanentReceived(VDPermanent permanent) {
		Set<VDPermanent> set = permanentsByKey.get(permanent.key);
		if (set != null) {
			// A copy, as removeFromSet below changes the set.
			for (VDPermanent p : new HashSet<VDPermanent>(set)) {
				DebugLog.log("VDPermanentManager", "permanent.mUnique:" + p.uniqueId + "<<<<<<,task.mUnique:"
						+ permanent.uniqueId);
				if (p.uniqueId.equals(permanent.uniqueId)) {
					// State 30 copies isUpdated, updateInterval and data from the result into the
					// stored task, and state 33 only clears isUpdated. Any other state leaves the
					// stored task as it was, but it is still broadcast and removed.
					if (permanent.state == 30) {
						p.state = 30;
						p.isUpdated = permanent.isUpdated;
						p.updateInterval = permanent.updateInterval;
						p.data = permanent.data;
					} else {
						if (permanent.state == 33) {
							p.isUpdated = false;
							p.state = 33;
						}
					}

					Intent intent = new Intent();
					intent.setAction("VDPermanent");
					Bundle bundle = new Bundle();
					// Receivers of action "VDPermanent" read the task back under its own key.
					bundle.putParcelable(p.key, p);
					intent.putExtras(bundle);
					boolean result = LocalBroadcastManager.getInstance(
							AppContext.getInstance().appContext).sendBroadcast(intent);
					if (!result) {
						// A failed broadcast is only logged, and the task is removed all the same.
						DebugLog.log("VDPermanentManager", "sendMessage error!");
					}
					DebugLog.log("VDPermanentManager", "removePermanent:" + permanentsByKey.get(permanent.key));
					// Removal goes by the incoming key and uniqueId, so every stored entry with
					// that uniqueId leaves the set at once. Entries further on in this loop are
					// still broadcast, because the loop walks the copy.
					removeFromSet(permanent);// 将对应的任务从队列中删除
				}
			}
		}
	}

}
