/*
 * Serves its tasks with one daemon worker thread, which is started on submission and replaced when
 * the previous one has ended or been stopped.
 */
package com.fenvatix.net.http;

public class SingleThreadQueue extends TaskQueue {
	private WorkerThread worker;

	@Override
	public void stop() {
		synchronized (this.lock) {
			super.stop();
			if (this.worker != null) {
				this.worker.stopped = true;
				this.lock.notifyAll();
			}
		}
	}

	@Override
	public void submitDelayed(Task task, int delay) {
		super.submitDelayed(task, delay);
		enqueue(task);
		synchronized (this.lock) {
			// The worker exits once the queue drains, so a new one is started here.
			if ((this.worker == null) || (!this.worker.isAlive()) || this.worker.stopped) {
				if (this.worker != null) {
					this.worker.stopped = true;
					this.worker = null;
				}
				this.worker = new WorkerThread();
				this.worker.setDaemon(true);
				this.worker.start();
			}
		}
	}
}
