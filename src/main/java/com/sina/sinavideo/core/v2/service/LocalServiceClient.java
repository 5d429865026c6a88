/*
 * Process-wide singleton that talks to an in-process VDLocalService through the binder given to
 * its ServiceConnection. The connection callbacks set and clear localService, and that field alone
 * decides isBound and whether executeTask may run. executeTask throws VDServiceException until a
 * connection has arrived. unbind releases the binding through the service and clears the field;
 * stopLocalService stops the service by explicit intent.
 */
package com.sina.sinavideo.core.v2.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.sina.sinavideo.core.v2.struct.VDPermanent;
import com.sina.sinavideo.core.v2.util.AppContext;

/**
 * <p>LocalServiceClient<br>
 * 通过ServiceConnection操作VDLocalService
 * </p>
 */
public final class LocalServiceClient implements TaskExecutor {
	private Class<?> serviceClass = VDLocalService.class;
	private VDLocalService localService = null;
	
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public final void onServiceDisconnected(ComponentName name) {
			localService = null;
		}
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			try {
				// A binder that is not a LocalBinder, such as a proxy from another process, fails
				// the cast and leaves localService null.
				localService = ((VDLocalService.LocalBinder)service).getService();
			} catch (ClassCastException e) {
			}
		}
	};
	
	private static final class InstanceHolder {
		private static LocalServiceClient instance = new LocalServiceClient();
	}
	public static LocalServiceClient getInstance() {
		return InstanceHolder.instance;
	}
	
	@Override
	public final void executeTask(VDPermanent task, VDPermanentCallback listener)
			throws VDServiceException {
		if (isBound() == false) {
			throw new VDServiceException("VDLocalServiceClient:startTask:isBindService is false");
		} else if (localService == null) {
			throw new VDServiceException("service has not connection,or connection fail");
		}
		
		// The listener is taken out of the service's set first, so startTask does not notify it
		// and it gets exactly one onPermanentReceived, from the direct call below.
		localService.removeListener(listener);
		localService.startTask(task);
		listener.onPermanentReceived(task);
	}
	
	/**
	 * <code>unbind()</code><br>释放VDLocalService的连接对象<br>
	 */
	public final void unbind() {
		// Only a connected client holds a binding to release.
		if (localService != null) {
			localService.unbindService(connection);
			localService = null;
		}
	}
	
	public final void stopLocalService() {
		final Context context = AppContext.getInstance().context;
		Intent intent = new Intent(context, serviceClass);
		context.stopService(intent);
	}
	
	/**
	 * True only between onServiceConnected and onServiceDisconnected or unbind, not merely after
	 * binding was requested.
	 */
	public final boolean isBound() {
		return localService != null;
	}
}
