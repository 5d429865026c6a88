/*
 * Thread factory that names threads prefix-0, prefix-1 and so on from a shared atomic counter, and
 * gives each one the configured Android thread priority.
 */
package com.sina.sinavideo.core.v2.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 命名线程的工厂
 */
public final class NamedThreadFactory implements ThreadFactory {
	/**
	 * 线程数量统计
	 */
	private final AtomicInteger threadCount = new AtomicInteger();

	/**
	 * 线程名前缀
	 */
	private final String namePrefix;

	/**
	 * 线程需要的优先级
	 */
	private final int priority;

	public NamedThreadFactory(String name, int priority) {
		this.namePrefix = name;
		this.priority = priority;
	}

	@Override
	public final Thread newThread(Runnable r) {
		return new Thread(r,  namePrefix + "-" + threadCount.getAndIncrement()) {
			@Override
			public final void run() {
				// Set inside run because Process.setThreadPriority changes the calling thread, and
				// that is the new thread only once it has started.
				android.os.Process.setThreadPriority(priority);
				super.run();
			}
		};
	}
}
