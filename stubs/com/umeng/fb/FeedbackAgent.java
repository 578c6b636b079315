// Stand-in for Umeng feedback (not served): a plain stand-in that opens no feedback screen.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
	}
}
