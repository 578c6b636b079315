package com.fenvatix.net.DataCache;

import android.content.Context;

/**
 * Save/read helper of a host (activity or service); the hosts only create it and release it
 * with themselves.
 */
public class SaveReadController {
	private Context context;

	public SaveReadController(Context context) {
		this.context = context;
	}

	public void release() {
		context = null;
	}
}
