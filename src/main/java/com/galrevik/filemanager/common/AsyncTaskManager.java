/*
 * Keeps a lazily created list of AsyncTasks so that all of them can be cancelled at once. Deleting
 * or cancelling before the first add does nothing.
 */
package com.galrevik.filemanager.common;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 异步任务管理器 用于管理异步任务的生命周期 必须在activity的onDestroy中调用cancelAllTask
 */
public class AsyncTaskManager {
	protected static final String TAG = "AsyncTaskManager";
	private List<AsyncTask<?, ?, ?>> taskList;

	public AsyncTaskManager() {

	}

	/**
	 * 添加一个任务
	 * 
	 * @param task
	 */
	public void addTask(AsyncTask<?, ?, ?> task) {
		if (taskList == null) {
			taskList = new ArrayList<AsyncTask<?, ?, ?>>();
		}
		Log.d(TAG, "add task, " + task);
		taskList.add(task);

	}

	/**
	 * 删除一个任务
	 * 
	 * @param task
	 */
	public void deleteTask(AsyncTask<?, ?, ?> task) {
		if (taskList != null) {
			taskList.remove(task);
			Log.d(TAG, "delete task, " + task);
		}

	}

	/**
	 * 取消所有任务
	 */
	public void cancelAllTask() {
		if (taskList != null) {
			for (AsyncTask<?, ?, ?> task : taskList) {
				if (!task.isCancelled()) {
					// Passing true interrupts a task that is already running. The list is cleared
					// afterwards, so cancelled tasks are not kept.
					task.cancel(true);
					Log.d(TAG, "cancel task, " + task);
				}
			}
			taskList.clear();
		}

	}

}
