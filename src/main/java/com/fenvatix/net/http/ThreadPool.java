/*
 * A task queue served by a fixed number of worker threads. Submitting a task enqueues it and then
 * makes sure every worker slot holds a live worker, replacing dead or stopped ones. Stopping marks
 * every worker stopped and wakes them all under the shared lock.
 */
package com.fenvatix.net.http;

public class ThreadPool extends TaskQueue {
	private WorkerThread[] workers;
	private int channelCount;

	/**
	 * Fewer than one channel is clamped to one; for example, 0 or -3 gives a single worker.
	 */
	public ThreadPool(int channelNums) {
		this.channelCount = (channelNums < 1 ? 1 : channelNums);
	}

	@Override
	public void stop() {
		// Flags are set under the lock, and notifyAll wakes any worker waiting on it so that it
		// sees its stopped flag.
		synchronized (this.lock) {
			super.stop();
			if (this.workers != null) {
				for (int i = 0; i < this.workers.length; i++) {
					if (this.workers[i] != null) {
						this.workers[i].stopped = true;
					}
				}
				this.lock.notifyAll();
			}
		}
	}

	@Override
	public void submit(Task task) {
		submitDelayed(task, 0);
	}

	@Override
	public void submitDelayed(Task task, int delay) {
		// The task is enqueued before workers are started, so a worker never finds the queue empty and exits with it.
		super.submitDelayed(task, delay);
		enqueue(task);
		startWorkers();
	}

	/**
	 * The array is created lazily on the first submit. A slot whose thread has died or been
	 * stopped is marked stopped, cleared and then refilled with a fresh started worker.
	 */
	private void startWorkers() {
		synchronized (this.lock) {
			if (this.workers == null) {
				this.workers = new WorkerThread[this.channelCount];
			}
			for (int i = 0; i < this.workers.length; i++) {
				if ((this.workers[i] != null) && (((!this.workers[i].isAlive()) || (this.workers[i].stopped)))) {
					this.workers[i].stopped = true;
					this.workers[i] = null;
				}
				if (this.workers[i] == null) {
					this.workers[i] = new WorkerThread();
					this.workers[i].start();
				}
			}
		}
	}
}
