/*
 * Callbacks through which pay tools report payment success, failure or cancellation.
 */
package com.ralririo.pay;

public interface PayListener {
	void onPaySucess();
	void onPayFailue();
	void onPayCancel();
}
