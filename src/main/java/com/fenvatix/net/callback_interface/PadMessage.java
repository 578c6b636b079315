package com.fenvatix.net.callback_interface;

/**
 * A message passed through MessageCallback, in the manner of android.os.Message: what names the
 * request, obj carries the payload, and the other fields carry what the sender attaches.
 */
public class PadMessage {
	public int what;
	public Object obj;
	public int arg;
	public int type;
	public Object requestTag;
	public Object tag;
	public Object target;

	public PadMessage() {
	}

	public PadMessage(int what) {
		this.what = what;
	}
}
