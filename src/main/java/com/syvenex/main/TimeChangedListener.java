/*
 * Callback for a WheelViewTime whose value changed from oldValue to newValue.
 */
package com.syvenex.main;

public interface TimeChangedListener {

	void onChanged(WheelViewTime wheel, int oldValue, int newValue);

}
