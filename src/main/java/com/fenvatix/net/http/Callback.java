/*
 * Single-method listener that receives a finished request's response, its task and the caller's
 * tag.
 */
package com.fenvatix.net.http;

public abstract interface Callback {
	public abstract void onResult(Response response, HttpTask task, Object tag);
}
