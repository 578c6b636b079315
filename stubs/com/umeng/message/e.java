// Stand-in for Umeng message's push agent (push, not served), called as e: a(Context) the agent, e() on app start; a plain stand-in that registers nothing and delivers no push.
package com.umeng.message;

import android.content.Context;

public class e {
	private static final e instance = new e();

	public static e a(Context context) {
		return instance;
	}

	public void e() {
	}
}
