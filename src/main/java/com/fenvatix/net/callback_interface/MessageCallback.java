/*
 * Declares a single callback that receives a PadMessage through onMessage.
 */
package com.fenvatix.net.callback_interface;

public interface MessageCallback {
	public abstract void onMessage(PadMessage m);
}
