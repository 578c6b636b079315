/*
 * Creates HttpTasks bound to one Context and submits them to a queue chosen at construction: one
 * worker thread when fewer than two channels are asked for, otherwise a ThreadPool of that size.
 */
package com.fenvatix.net.http;

import android.content.Context;

public class TaskManager {
	private TaskQueue queue;
	private Context context;

	public static TaskManager getInstance(Context context) {
		return create(context, 0);
	}

	public static TaskManager create(Context context, int channelNums) {
		// A null context gives null, so callers must check the result; getInstance always asks for
		// a single-thread queue.
		return context == null ? null : new TaskManager(context, channelNums,
				false);
	}

	private TaskManager(Context context, int channelNums, boolean sequence) {
		this.context = context;
		if (channelNums < 2)
			this.queue = new SingleThreadQueue();
		else {
			this.queue = new ThreadPool(channelNums);
		}
	}

	/**创建请求任务并加入队列*/
	public synchronized HttpTask createTask(Callback callback,
			RequestParams request) {
		HttpTask task = new HttpTask(callback, request, this.context);
		this.queue.submit(task);
		return task;
	}

	public void submitTask(HttpTask task) {
		this.queue.submit(task);
	}

	public void stop() {
		  if (this.queue != null)
        this.queue.stop();
	}
}
