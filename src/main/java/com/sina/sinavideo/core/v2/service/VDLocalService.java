/*
 * Abstract service that queues each task on its own VDPermanentThreadPool, using the subclass's
 * getTask() runnable and itself as the callback, then notifies its listeners. LocalBinder returns
 * the service instance to in-process clients.
 */
package com.sina.sinavideo.core.v2.service;

import android.app.Service;
import android.os.Binder;
import android.os.IBinder;

import com.sina.sinavideo.core.v2.struct.VDPermanent;
import com.sina.sinavideo.core.v2.task.TaskThreadPool;

import java.util.HashSet;
import java.util.Set;

/**
 * 本地服务抽象类
 */
public abstract class VDLocalService extends Service
	implements TaskThreadPool.TaskCallback, LocalServiceProvider {
	
	private Set<VDPermanentCallback> listeners = new HashSet<VDPermanentCallback>();
	
	private VDPermanentThreadPool threadPool = new VDPermanentThreadPool();
	
	public final void removeListener(VDPermanentCallback listener) {
		listeners.remove(listener);
	}
	
	public final void startTask(VDPermanent entity) {
		if (entity != null) {
			entity.state = 30;
			// The pool skips an entity it already holds, compared by identity, but the listeners
			// are still notified.
			threadPool.addTask(entity, getTask(), this);
			
			if (listeners != null) {
				for (VDPermanentCallback listener : listeners) {
					listener.onPermanentReceived(entity);
				}
			}
		}
	}
	
	private final IBinder binder = new LocalBinder();
	public final class LocalBinder extends Binder {
		public final VDLocalService getService() {
			return VDLocalService.this;
		}
	}
}
