/*
 * Abstract service that takes task commands over a Messenger. Clients send Messages whose data
 * Bundle carries a VDPermanent under TASK_KEY, and RemoteHandler adds or removes it on the
 * service's VDPermanentThreadPool, using the subclass's getTask() runnable. Each handled message
 * is sent back with its what code changed, to the client's replyTo or to the last one stored.
 */
package com.sina.sinavideo.core.v2.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sina.sinavideo.core.v2.struct.VDPermanent;
import com.sina.sinavideo.core.v2.task.TaskThreadPool;
import com.sina.sinavideo.interfaces.http.RequestExecutor;

import java.lang.ref.WeakReference;

/**
 * 后台远程服务
 */
public abstract class VDRemoteService extends Service
	implements TaskThreadPool.TaskCallback, LocalServiceProvider {
	
	/**
	 * VDRemoteService 的进程类型
	 */
	public enum eVDBaseRemoteServiceType {
		daemonType, 	/** 守护进程 */
		noDaemonType 	/** 非守护进程 */
	}
	
	/**
	 * VDRemoteService 的启动类型
	 */
	public enum eVDBaseRemoteServiceBootType {
		bootOnMachine, 	/** 开机启动 */
		bootOnApp 		/** app启动 */
	}
	
	public final static eVDBaseRemoteServiceBootType
		DEFAULT_BOOT_TYPE = eVDBaseRemoteServiceBootType.bootOnApp;
	
	/** service线程池对象 */
	public VDPermanentThreadPool threadPool = new VDPermanentThreadPool();
	/** 网络请求代理 */
	public RequestExecutor delegate = null;
	/** 声明service的进程类型 */
	protected eVDBaseRemoteServiceType serviceType = eVDBaseRemoteServiceType.noDaemonType;
	
	private RemoteHandler handler = null;
	private Messenger messenger = null;
	public Messenger replyMessenger = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		handler = new RemoteHandler();
		handler.serviceRef = new WeakReference<VDRemoteService>(this);
		messenger = new Messenger(handler);
	}
	
	/**
	 * Clients send their task messages to this Messenger over RemoteHandler.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}
	
	/**
	 * Static, with a WeakReference to the service, so queued messages do not keep a destroyed
	 * service alive; once the service is collected, incoming messages are ignored.
	 */
	private static final class RemoteHandler extends Handler {
		private WeakReference<VDRemoteService> serviceRef;
		
		@Override
		public final void handleMessage(Message message) {
			if (serviceRef != null && serviceRef.get() != null) {
				Bundle bundle = message.getData();
				// The class loader is set before the bundle is read so that a VDPermanent sent
				// from another process can be unparcelled; a failed read is swallowed and leaves
				// permanent null.
				bundle.setClassLoader(VDPermanent.class.getClassLoader());
				VDPermanent permanent = null;
				
				if (bundle != null) {
					try {
						permanent = (VDPermanent)bundle.get("TASK_KEY");
					} catch (Exception e) {
					}
				}
				
				// Codes: 3 adds the task and replies 33, 4 removes it and replies 44, and 6 only
				// replies 66. Any other code passes to Handler and is echoed back unchanged.
				switch (message.what) {
					case 3: {
						if (permanent != null) {
							try {
								// As in VDLocalService.startTask: state 30 is the only state the
								// pool's timer check acts on.
								permanent.state = 30;
								Runnable task = serviceRef.get().getTask();
								serviceRef.get().threadPool.addTask(permanent, task, serviceRef.get());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						message.what = 33;
					} break;
					case 4: {
						if (permanent != null) {
							try {
								serviceRef.get().threadPool.removeTask(permanent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						message.what = 44;
					} break;
					case 6: {
						message.what = 66;
					} break;
					default: {
						super.handleMessage(message);
					} break;
				}
				
				// 将Messenger保存到replyMessenger
				if (message.replyTo != null) {
					// The replyTo is remembered, so later messages sent without one are answered
					// to the last client that gave one.
					serviceRef.get().replyMessenger = message.replyTo;
				}
				
				// 向replyMessenger发送Message
				if (serviceRef.get().replyMessenger != null) {
					try {
						serviceRef.get().replyMessenger.send(message);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
}
