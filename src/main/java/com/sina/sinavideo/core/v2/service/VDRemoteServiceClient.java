/*
 * Sends VDPermanent tasks to a bound service through a Messenger and passes the service's replies
 * on to registered callbacks. The ServiceConnection sets serviceMessenger on connect and clears it
 * on disconnect, and executeTask refuses to send until it is set, so the binding has to be in
 * place first. Each message carries replyMessenger, whose handler runs on the main looper and
 * gives the VDPermanent under TASK_KEY to every listener collected so far. unbindService releases
 * the binding only while connected.
 */
package com.sina.sinavideo.core.v2.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.sina.sinavideo.core.v2.struct.VDPermanent;
import com.sina.sinavideo.core.v2.util.AppContext;

import java.util.HashSet;
import java.util.Set;

public final class VDRemoteServiceClient implements TaskExecutor{

	/**
	 * The holder class is initialized on the first call, and class initialization guarantees
	 * INSTANCE is built just once.
	 */
	public static VDRemoteServiceClient getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * executeTask only adds to this set, and a HashSet keeps one entry per callback, so
	 * registering the same listener again does not double its notifications.
	 */
	public Set<VDPermanentCallback> listeners = new HashSet<VDPermanentCallback>();
	private Messenger serviceMessenger = null;
	/**
	 * The service answers each task message with the task it took; every listener hears of it.
	 */
	private Messenger replyMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			Bundle bundle = message.getData();
			// The class loader has to be set before get(); without it, unparcelling VDPermanent
			// and its VDBaseModel payload may not find those classes.
			bundle.setClassLoader(VDPermanent.class.getClassLoader());
			VDPermanent permanent = (VDPermanent) bundle.get("TASK_KEY");
			if (permanent != null) {
				for (VDPermanentCallback listener : listeners) {
					listener.onPermanentReceived(permanent);
				}
			}
		}
	});
	/**
	 * Read when the singleton is built, so AppContext must already hold its context before
	 * getInstance() is first called.
	 */
	private Context context = AppContext.getInstance().appContext;
	private Class<?> serviceClass = null;
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceMessenger = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceMessenger = new Messenger(service);
		}
	};
	public final void unbindService() {
		// Only a connected client holds a binding to release.
		if (serviceMessenger != null) {
			context.unbindService(serviceConnection);
			serviceMessenger = null;
		}
	}
	
	private static final class InstanceHolder {
		private static VDRemoteServiceClient INSTANCE = new VDRemoteServiceClient();
	}
	
	/**
	 * 启动Task服务,开始执行任务,立即返回
	 * @param request 任务
	 * @param listener 回调
	 * @throws VDServiceException 服务未绑定或消息发送失败时抛出
	 */
	@Override
	public final void executeTask(VDPermanent request, VDPermanentCallback listener) throws VDServiceException{
		// With no connection it throws before registering the listener, so a refused call leaves
		// no callback behind.
		if (serviceMessenger == null){
			throw new VDServiceException("VDRemoteServiceClient:startTask:isBindService is false");
		}

		listeners.add(listener);
		
		try {
			// 启动任务的消息类型
			Message msg = Message.obtain(null, 3); 
			// replyTo routes the service's answer to replyMessenger's main-thread handler.
			msg.replyTo = replyMessenger;
			Bundle data = new Bundle();
			data.putParcelable("TASK_KEY", request);
			msg.setData(data);
			serviceMessenger.send(msg);
		}catch (Exception e){
			// Any send failure, including a RemoteException from a dead service, is wrapped; the
			// listener added above stays registered.
			throw new VDServiceException("VDRemoteServiceClient:startTask:" + e);
		}
	}
}
