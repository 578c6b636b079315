// Stand-in for Umeng feedback (not served): e() would open the feedback screen; a plain stand-in that opens none.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void e() {
	}
}
