/*
 * A lazily created singleton around a cached thread pool, so each task runs at once on an idle or
 * a new thread.
 */
package com.drararo.sdk.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one thread pool the SDK's background tasks share.
 */
public class TaskExecutor {

	private static TaskExecutor instance = null;
	private ExecutorService pool;

	private TaskExecutor() {
		pool = Executors.newCachedThreadPool();
	}

	/**
	 * synchronized so two first callers cannot create two pools.
	 */
	public static synchronized TaskExecutor getInstance() {
		if (instance == null)
			instance = new TaskExecutor();
		return instance;
	}

	public void execute(Runnable task) {
		pool.execute(task);
	}
}
