/*
 * Checks the permanent-task services under Robolectric: a remote service handles add and remove
 * messages through its Messenger, a local service runs startTask, both run the shared task on pool
 * threads whose names begin with VDPermanentTaskData-, and two activity bases accept a permanent
 * broadcast. Runs are recorded in the shared list runs, which each test clears first and then
 * waits on through awaitRuns.
 */
package com.sina.sinavideo.core.v2.service;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.sina.sinavideo.core.v2.struct.VDBaseApplication;
import com.sina.sinavideo.core.v2.struct.VDPermanent;
import com.sina.sinavideotv.Backend;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = VDBaseApplication.class)
public class PermanentServicesTest {

	/** The name of the thread of each run of the task that the services hand to their pool. */
	static final List<String> runs = new CopyOnWriteArrayList<String>();

	/**
	 * The same task serves both services, so every test's runs land in one list.
	 */
	static final VDTask task = new VDTask() {
		public void run() {
			runs.add(Thread.currentThread().getName());
		}
	};

	public static class RemoteService extends VDRemoteService {
		public VDTask getTask() {
			return task;
		}

		/**
		 * The pool's callbacks are left empty; the tests observe only the task's runs.
		 */
		public void onExecuting(int flag, Runnable runnable) {
		}

		public void onFinished(int flag, Runnable runnable) {
		}

		public void onQueued(int flag, Runnable runnable) {
		}

		public void onRemoved(int flag, Runnable runnable) {
		}
	}

	public static class LocalService extends VDLocalService {
		public VDTask getTask() {
			return task;
		}

		public IBinder onBind(Intent intent) {
			return null;
		}

		public void onExecuting(int flag, Runnable runnable) {
		}

		public void onFinished(int flag, Runnable runnable) {
		}

		public void onQueued(int flag, Runnable runnable) {
		}

		public void onRemoved(int flag, Runnable runnable) {
		}
	}

	public static class Screen extends com.sina.sinavideo.core.v2.struct.VDBaseActivity {
		void receive(Intent intent) {
			new VDPermanentReceiver() {}.onReceive(this, intent);
		}
	}

	public static class BaseScreen extends com.sina.sinavideo.core.v2.base.VDBaseActivity {
		void receive(Intent intent) {
			// The two Screen classes extend VDBaseActivity from two different packages, so both
			// bases are checked with the same broadcast.
			new VDPermanentReceiver() {}.onReceive(this, intent);
		}
	}

	private static void awaitRuns(final int count) throws Exception {
		// Waits through Backend.idleUntil until at least count runs are recorded.
		Backend.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return runs.size() >= count;
			}
		});
	}

	private static void send(Messenger service, int what, VDPermanent permanent) throws Exception {
		// The message code chooses the operation, and the task travels as a parcelable under
		// TASK_KEY.
		Message msg = Message.obtain(null, what);
		Bundle data = new Bundle();
		data.putParcelable("TASK_KEY", permanent);
		msg.setData(data);
		service.send(msg);
	}

	@Test
	public void remoteServiceRunsATaskOnMessage3AndRemovesItOnMessage4() throws Exception {
		runs.clear();
		// Creates the service and wraps the binder returned by onBind in a Messenger, as a client
		// bound to it would.
		Messenger service = new Messenger(Robolectric.buildService(RemoteService.class).create().get().onBind(null));
		VDPermanent permanent = new VDPermanent();
		// Type 1 stays in the pool after its run, so a second add runs it only after a remove.
		permanent.permanentType = 1;
		send(service, 3, permanent);
		awaitRuns(1);
		// Code 4 removes the task, and the second add with code 3 then gives the second run.
		send(service, 4, permanent);
		send(service, 3, permanent);
		awaitRuns(2);
		// The thread name shows the second run also happened on a pool thread.
		assertTrue(runs.get(1).startsWith("VDPermanentTaskData-"));
	}

	@Test
	public void localServiceStartTaskRunsTheTaskOnItsPool() throws Exception {
		runs.clear();
		Robolectric.buildService(LocalService.class).create().get().startTask(new VDPermanent());
		awaitRuns(1);
		assertTrue(runs.get(0).startsWith("VDPermanentTaskData-"));
	}

	@Test
	public void theActivitiesReceiversTakeAPermanentBroadcast() {
		// As PermanentManager sends it: the task under its key.
		Intent intent = new Intent("VDPermanent");
		Bundle bundle = new Bundle();
		bundle.putParcelable("news", new VDPermanent());
		intent.putExtras(bundle);
		// No assertion: the test passes as long as neither receiver throws on the broadcast.
		Robolectric.buildActivity(Screen.class).create().get().receive(intent);
		Robolectric.buildActivity(BaseScreen.class).create().get().receive(intent);
	}

	@Test
	public void aPeriodicTaskRunsAgainAfterItsInterval() throws Exception {
		runs.clear();
		VDPermanent permanent = new VDPermanent();
		permanent.permanentType = 0;
		// Type 0 with an interval of 1 makes the task run again, which the wait for two runs
		// confirms.
		permanent.updateInterval = 1;
		Robolectric.buildService(LocalService.class).create().get().startTask(permanent);
		awaitRuns(2);
		// Any other state ends the pool's checks of it.
		permanent.state = 0;
	}
}
