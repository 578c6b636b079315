/*
 * Keeps pending tasks in a list guarded by the lock array and defines the worker loop that drains
 * it. Submission resets the task and stamps an absolute due time. Each worker takes the newest
 * task, or the oldest when sequence is set, drops cancelled ones, waits until a delayed task is
 * due, then runs it outside the lock and cancels it.
 */
package com.fenvatix.net.http;

import java.util.ArrayList;

public abstract class TaskQueue {
	protected byte[] lock = new byte[0];
	private ArrayList<Task> tasks = new ArrayList();
	private boolean sequence;

	public boolean isEmpty() {
		return this.tasks == null ? true : this.tasks.isEmpty();
	}

	public int size() {
		return this.tasks == null ? 0 : this.tasks.size();
	}

	protected void enqueue(Task task) {
		synchronized (lock) {
			// Removing first keeps a resubmitted task in the list only once, at the end.
			if (this.tasks.contains(task))
				this.tasks.remove(task);
			this.tasks.add(task);
			lock.notifyAll();
		}
	}

	public void setSequence(boolean sequence) {
		this.sequence = sequence;
	}

	public void stop() {
	}

	public void submit(Task task) {
		submitDelayed(task, 0);
	}

	protected void submitDelayed(Task task, int delayed) {
		if (task != null) {
			if (this.lock == null)
				this.lock = new byte[0];
			if (this.tasks == null)
				this.tasks = new ArrayList();
			task.reset();
			if (delayed > 0)
				task.setDelay(System.currentTimeMillis() + delayed);
		}
	}

	protected class WorkerThread extends Thread {
		private boolean reset;
		boolean stopped;

		public WorkerThread() {
			super("timerThread");
		}

		@Override
		public void run() {
			while (!this.stopped) {
				Task task;
            synchronized (lock) {
					/**队列为空时结束线程*/
					if (isEmpty()) {
						if (this.reset) {
							stopped = true;
							break;
						}
						try {
							stopped = true;
							break;
						} catch (Exception e) {
							continue;
						}
					}
					reset = false;
					int pos = 0;
					// Without sequence the task added last runs first: with A, B and C queued, C
					// is taken at index 2.
					if (!sequence)
						pos = size() - 1;
					task = (Task) tasks.get(pos);
					/**通过task.cancelled判断是否取消了这个task*/
					if (task.cancelled) {
						tasks.remove(pos);
						continue;
					}
					/**根据任务对象的参数delay决定是马上执行还是等一定时间后执行*/
					long delay = task.getDelay() > 0 ? task.getDelay()
							- System.currentTimeMillis() : 0;

					// Waiting on the lock lets an enqueue wake the worker early; the loop then
					// picks again, possibly a newer task.
					if (delay > 0) {
						try {
							lock.wait(delay);
						} catch (InterruptedException e) {
						}
						continue;
					}
					tasks.remove(pos);
				}
				/**
				 * 请求任务已经从队列中取出，所以只会执行一次
				 */
				task.setThread(this);
				task.run();
				task.reset();
				// Cancelling after run closes the task's connection and stream.
				task.cancel();
			}
		}
	}
}
