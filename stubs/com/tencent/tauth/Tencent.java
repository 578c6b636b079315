// Stand-in for the QQ SDK (com.tencent.tauth, not served): QQ sign-in. QQ is not installed here, so there is never a session and every sign-in is cancelled.
package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return false;
	}

	/** from is the Activity or Fragment that asks; the listener hears at once that the sign-in was cancelled. */
	public int login(Object from, String scope, IUiListener listener) {
		listener.onCancel();
		return -1;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void logout(Context context) {
	}
}
