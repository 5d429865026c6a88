/*
 * Wraps a ThreadPoolExecutor so each submitted Runnable reports its life to a TaskCallback:
 * queued, executing, finished or removed. Callbacks live in a synchronized map keyed by the
 * Runnable. execute and cancel do their work on the Handler's thread, while beforeExecute and
 * afterExecute fire on worker threads. An entry is added before its task is submitted and dropped
 * when the task finishes or is cancelled, and a callback is heard only while its entry is present.
 * Flag 0 marks the normal path, 1 a removal that threw, and 2 a rejection.
 */
package com.sina.sinavideo.core.v2.task;

import android.os.Handler;
import android.os.Process;

import com.sina.sinavideo.core.v2.thread.NamedThreadFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 带状态回调的线程池
 */
public final class TaskThreadPool {

	/**
	 * 封装的核心线程池
	 */
	private PausableThreadPoolExecutor executor;

	/**
	 * 命名的线程工厂
	 */
	private NamedThreadFactory threadFactory;

	/**
	 * 回调处理
	 */
	private Handler handler = null;

	/**
	 * 线程状态的回调。需要使用{@link TaskCallback}
	 */
	private Map<Runnable, TaskCallback> callbacks = Collections.synchronizedMap(new HashMap<Runnable, TaskCallback>());

	/**
	 * 默认的命名
	 */
	public TaskThreadPool() {
		// The default pool runs its workers at background priority. Named pools use foreground
		// priority instead.
		init("VDThreadPool", Process.THREAD_PRIORITY_BACKGROUND);
	}

	/**
	 * 初始命名.
	 */
	public TaskThreadPool(String name) {
		// Passes the name and the priority on to the NamedThreadFactory that makes each worker.
		init(name, Process.THREAD_PRIORITY_FOREGROUND);
	}

	/**
	 * 获取线程对应的状态回调。
	 */
	public final TaskCallback getCallback(Runnable runnable) throws Exception {
		// Returns null when the Runnable has no entry: never submitted, already finished,
		// cancelled, or still waiting for its execute post to run on the handler thread.
		return callbacks.get(runnable);
	}

	/**
	 * 初始化线程池。核心线程10个，最多20个，等待队列不限长度
	 */
	private void init(String name, int priority) {
		// The factory is kept in a field, and the executor built next uses it for every worker it
		// starts.
		threadFactory = new NamedThreadFactory(name, priority);
		// The queue has no bound, so tasks wait instead of starting threads past the core count.
		// Rejection happens only once the executor is shut down.
		executor = new PausableThreadPoolExecutor(TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory, new RejectedExecutionHandler() {
			@Override
			public final void rejectedExecution(final Runnable runnable, ThreadPoolExecutor executor) {
				// A rejected task reports onFinished with flag 2.
				if (callbacks.containsKey(runnable)) {
					// This runs on the thread that called executor.execute, here the handler
					// thread, before execute returns.
					callbacks.get(runnable).onFinished(2, runnable);
				}
			}
		});
		// The Handler binds to the Looper of the constructing thread, so construct this on a
		// Looper thread. Execute and cancel do their work there.
		handler = new Handler();
	}

	/**
	 * 将最大线程数设为20
	 */
	public final void expandPool() {
		// The executor starts with a maximum of 20, and ThreadPoolExecutor throws
		// IllegalArgumentException if the maximum is set below the core size.
		executor.setMaximumPoolSize(20);
	}

	/**
	 * 将核心线程数设为10
	 */
	public final void shrinkPool() {
		// ThreadPoolExecutor starts core threads on demand as tasks arrive, up to this count,
		// before tasks begin to queue.
		executor.setCorePoolSize(10);
	}

	/**
	 * 停掉一个等待线程
	 */
	public final void cancel(final Runnable runnable) {
		// A null Runnable is ignored and no callback fires.
		if (runnable != null) {
			// This runs on the handler thread, the same thread that registers callbacks in
			// execute.
			handler.post(new Runnable() {
				@Override
				public final void run() {
					// The callback is read before the removal, so it can still be told the outcome
					// after its entry goes.
					TaskCallback callback = callbacks.get(runnable);
					try {
						// remove only drops a task that is still queued, and a running task keeps
						// going. Flag 0 means the call returned, and flag 1 means it threw.
						executor.remove(runnable);
						if (callback != null) {
							callback.onRemoved(0, runnable);
						}
					} catch (Exception e) {
						if (callback != null) {
							callback.onRemoved(1, runnable);
						}
					}
					// The entry is dropped whether or not remove found the task, so a task that
					// was already running reports no onFinished: afterExecute then finds no entry.
					callbacks.remove(runnable);
				}
			});
		}
	}


	/**
	 * 通过Handler提交任务并登记回调
	 * @param taskCallback 这个是callback后面可以用来回调
	 */
	public final void execute(final Runnable runnable, final TaskCallback taskCallback) {
		// This is checked on the calling thread, and the real submit happens later on the handler
		// thread.
		boolean canExecute = !executor.isShutdown() && !executor.isTerminated();
		// When the executor is shut down or the Runnable is null, the call does nothing and no
		// onQueued fires.
		if (canExecute && runnable != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					// Callbacks are keyed by the Runnable itself, so submitting the same instance
					// twice replaces its earlier callback. Registered before the submit, so a worker
					// that picks the task up at once finds it.
					callbacks.put(runnable, taskCallback);
					// onQueued fires on the handler thread before the executor sees the task.
					callbacks.get(runnable).onQueued(0, runnable);
					try {
						// On rejection, the handler above reports onFinished with flag 2 on this
						// same thread before execute returns.
						executor.execute(runnable);
					} catch (Exception e) {
						// Any other exception is only printed, and no callback hears of it.
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 根据线程的结果进行回调
	 */
	public interface TaskCallback {
		/**
		 * Each method gets a flag and the Runnable it concerns, and the calls that fire them show
		 * which flags each one uses.
		 */
		public void onExecuting(int flag, Runnable runnable);
		public void onFinished(int flag, Runnable runnable);
		public void onQueued(int flag, Runnable runnable);
		public void onRemoved(int flag, Runnable runnable);
	}

	/**
	 * 线程池封装的实现
	 */
	public final class PausableThreadPoolExecutor extends ThreadPoolExecutor {
		/**
		 * Read under pauseLock, and workers block in beforeExecute while it is true.
		 */
		private boolean paused;
		private ReentrantLock pauseLock = new ReentrantLock();
		/**
		 * Condition of pauseLock that paused workers await.
		 */
		private Condition unpaused = pauseLock.newCondition();

		public PausableThreadPoolExecutor(TimeUnit unit, BlockingQueue<Runnable> poolQueue, ThreadFactory factory, RejectedExecutionHandler executionHandler) {
			// Core 10, max 20. Idle threads above the core count are kept for 1 unit of the given
			// TimeUnit.
			super(10, 20, 1, unit, poolQueue, factory, executionHandler);
		}

		@Override
		protected final void afterExecute(Runnable r, Throwable t) {
			// This runs on the worker thread even when the task threw, and still reports flag 0.
			// The entry is then dropped so finished tasks do not stay in the map.
			if (callbacks.containsKey(r)) {
				callbacks.get(r).onFinished(0, r);
				callbacks.remove(r);
			}
			super.afterExecute(r, t);
		}

		@Override
		protected final void finalize() {
			super.finalize();
		}

		@Override
		protected final Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

		@Override
		protected final void terminated() {
			super.terminated();
		}

		@Override
		protected final void beforeExecute(Thread t, Runnable r) {
			super.beforeExecute(t, r);
			// Workers wait here while paused is true. An interrupt ends the wait and sets the
			// thread's interrupt flag again, and the task still runs.
			pauseLock.lock();
			try {
				// A loop rather than an if, because await can return without a signal, so paused
				// is checked again after every wake.
				while (paused)
					unpaused.await();
			} catch (InterruptedException ie) {
				t.interrupt();
			} finally {
				pauseLock.unlock();
			}
			// onExecuting fires on the worker thread, after any pause wait.
			if (callbacks.containsKey(r)) {
				callbacks.get(r).onExecuting(0, r);
			}
		}
	}

}
