/*
 * Base for units of work run on a pool. It stores a start delay, a cancel flag and the running
 * thread, and subclasses supply run and cancel.
 */
package com.fenvatix.net.http;

public abstract class Task {
	private long delay;
	protected boolean cancelled;
	protected Thread thread;

	void setThread(Thread thread) {
		this.thread = thread;
	}

	void setDelay(long delay) {
		this.delay = delay;
	}

	long getDelay() {
		return this.delay;
	}

	/**
	 * Clears the thread, the cancel flag and the delay so the same task can be submitted again.
	 */
	public void reset() {
		this.thread = null;
		this.cancelled = false;
		this.delay = 0L;
	}

	public abstract void run();

	public abstract void cancel();
}
