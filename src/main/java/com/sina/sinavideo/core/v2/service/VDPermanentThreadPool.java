/*
 * Tracks long-lived VDPermanent tasks, runs them on a TaskThreadPool, and sits between that pool
 * and each task's own callback. addTask records the permanent with its runnable and callback,
 * submits the runnable with this object as the callback, and saves taskData through VDTaskBackup;
 * removeTask cancels the task and forgets it. The executor's callbacks go to the callback recorded
 * for that runnable, and onFinished and onRemoved then update or drop the entry. A Timer checks
 * every permanent once a second and resubmits type-0 tasks in state 30 whose interval has passed.
 */
package com.sina.sinavideo.core.v2.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.sina.sinavideo.core.v2.struct.VDPermanent;
import com.sina.sinavideo.core.v2.task.TaskThreadPool;
import com.sina.sinavideo.core.v2.task.TaskThreadPool.TaskCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 管理常驻任务并分发任务回调
 */
public final class VDPermanentThreadPool implements TaskCallback {
	
	/**
	 * Set of permanent, runnable and callback triples. Every lookup is a linear scan that matches
	 * by reference identity. Only the permanents are written to a Parcel, so a copy rebuilt from
	 * one has null runnables and callbacks.
	 */
	public static class VDPermanentTaskData implements Parcelable {
		private Set<TaskEntry> entries = new HashSet<TaskEntry>();
		
		private final class TaskEntry {
			VDPermanent permanent = null;
			Runnable runnable = null;
			TaskCallback listener = null;
		}
		
		public VDPermanentTaskData() {
			
		}
		
		public VDPermanentTaskData(Parcel in) {
			VDPermanent[] permanents = (VDPermanent[])in.readParcelableArray(VDPermanent.class.getClassLoader());
			if (permanents != null) {
				for (VDPermanent permanent : permanents) {
					addEntry(permanent, null, null);
				}
			}
		}
		
		public final boolean hasPermanent(VDPermanent target) {
			try {
				for (TaskEntry e : entries) {
					if (e.permanent == target) {
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		/**
		 * Returns an empty array when there are no entries, and null only if the scan throws.
		 */
		public final VDPermanent[] getPermanents() {
			VDPermanent[] result = null;
			try {
				ArrayList<VDPermanent> list = new ArrayList<VDPermanent>();
				for (TaskEntry entry : entries) {
					list.add(entry.permanent);
				}
				
				result = list.toArray(new VDPermanent[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		private TaskEntry findEntry(VDPermanent permanent) {
			try {
				for (TaskEntry entry : entries) {
					if (entry.permanent == permanent) {
						return entry;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		public final Runnable getRunnable(VDPermanent target) {
			try {
				for (TaskEntry entry : entries) {
					if (entry.permanent == target) {
						return entry.runnable;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		public final TaskCallback getListener(Runnable target) {
			try {
				for (TaskEntry entry : entries) {
					if (entry.runnable == target) {
						return entry.listener;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		public final VDPermanent getPermanent(Runnable target) {
			try {
				for (TaskEntry entry : entries) {
					if (entry.runnable == target) {
						return entry.permanent;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * Adding a permanent already present by identity does nothing, so the first runnable and
		 * callback recorded for it are kept.
		 */
		public final void addEntry(VDPermanent permanent,
								   Runnable runnable,
								   TaskCallback listener) {
			if (hasPermanent(permanent) == false) {
				TaskEntry entry = new TaskEntry();
				entry.permanent = permanent;
				entry.runnable = runnable;
				entry.listener = listener;
				entries.add(entry);
			}
		}
		
		public final void removePermanent(VDPermanent permanent) {
			if (hasPermanent(permanent)) {
				try {
					entries.remove(findEntry(permanent));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		public static Creator<VDPermanentTaskData> CREATOR = new Creator<VDPermanentTaskData>() {
			@Override
			public final VDPermanentTaskData createFromParcel(Parcel in) {
				return new VDPermanentTaskData(in);
			}
			
			@Override
			public final VDPermanentTaskData[] newArray(int size) {
				return new VDPermanentTaskData[size];
			}
		};
		

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelableArray(getPermanents(), flags);
		}
	}
	
	/**
	 * 任务数据对象
	 */
	private VDPermanentTaskData taskData = new VDPermanentTaskData();
	
	private TaskThreadPool executor = new TaskThreadPool("VDPermanentTaskData");
	
	private Timer timer = new Timer();
	
	/**
	 * Seconds since this pool was built; checkTask measures elapsed time from here, not from when
	 * each task was added.
	 */
	private long startTime = System.currentTimeMillis() / 1000;
	
	private TimerTask checkTask = new TimerTask() {
		@Override
		public final void run() {
			for (VDPermanent permanent : taskData.getPermanents()) {
				Runnable task = taskData.getRunnable(permanent);
				long currentTime = System.currentTimeMillis() / 1000;
				
				if (permanent.state != 30) {
					continue;
				}
				
				if (permanent.permanentType == 0) {
					long current = (int)(currentTime - startTime);
					long next = permanent.updateInterval * permanent.retryCount;
					long diff = current - next;
					
					// Example: with updateInterval 60 and retryCount 2 at 200 s, next is 120 and
					// diff is 80, which exceeds 60, so the task is resubmitted. Once onFinished
					// raises retryCount to 3, next is 180 and diff is 20, so it waits until after
					// 240 s.
					if (diff > permanent.updateInterval) {
						try {
							// The pool is the callback, as in addTask: the finished run's entry is
							// gone, so the executor holds none for the task any more.
							executor.execute(task, VDPermanentThreadPool.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};
	
	/**
	 * Default constructor
	 */
	public VDPermanentThreadPool() {
		// Runs the check every second, from one second after construction.
		executor.expandPool();
		executor.shrinkPool();
		
		timer.schedule(checkTask, 1000, 1000);
	}
	
	/**
	 * Concurrency 0 saves the whole taskData with VDTaskBackup.save and 1 with saveRemote; any
	 * other value saves nothing.
	 */
	private synchronized void backupByConcurrency(VDPermanent permanent) {
		if (permanent.concurrency == 0) {
			
			VDTaskBackup.save(taskData);
		} else if (permanent.concurrency == 1) {
			
			VDTaskBackup.saveRemote(taskData);
		}
	}
	
	public final synchronized void addTask(VDPermanent permanent, Runnable task, TaskCallback callback) {
		// A permanent already tracked is ignored, so a second add neither resubmits nor backs up.
		// The entry is recorded before execute so that the executor's callbacks can find its
		// listener.
		if (taskData.hasPermanent(permanent) == false) {
			try {
				taskData.addEntry(permanent, task, callback);
				executor.execute(task, this);
				backupByConcurrency(permanent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public final synchronized void removeTask(VDPermanent permanent) {
		try {
			if (taskData.hasPermanent(permanent)) {
				// The runnable is looked up before the entry is removed, since removal loses the
				// only link to it.
				executor.cancel(taskData.getRunnable(permanent));
				taskData.removePermanent(permanent);
				backupByConcurrency(permanent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final void onQueued(final int flag, Runnable task) {
		try {
			TaskCallback listener = taskData.getListener(task);
			if (listener != null) {
				listener.onQueued(flag, task);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final void onRemoved(final int flag, Runnable task) {
		// The listener is read before the entry is dropped, since removal discards the only record
		// of it; the permanent is then found through the runnable.
		TaskCallback listener = taskData.getListener(task);
		if (listener != null) {
			listener.onRemoved(flag, task);
		}
		
		try {
			taskData.removePermanent(taskData.getPermanent(task));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final void onExecuting(final int flag, Runnable task) {
		try {
			TaskCallback listener = taskData.getListener(task);
			if (listener != null) {
				listener.onExecuting(flag, task);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final void onFinished(final int flag, Runnable task) {
		TaskCallback listener = taskData.getListener(task);
		if (listener != null) {
			listener.onFinished(flag, task);
		}
		
		try {
			// Types 0 and 1 keep their entry and count another run, which moves type 0's next
			// timer slot one interval later. Type 2 is removed after its callback, and other types
			// are left as they are.
			VDPermanent permanent = taskData.getPermanent(task);
			if (permanent != null) {
				switch (permanent.permanentType) {
					case 0: {
						++permanent.retryCount;
					} break;
					case 1: {
						++permanent.retryCount;
					} break;
					case 2: {
						taskData.removePermanent(taskData.getPermanent(task));
					} break;
					default:
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
