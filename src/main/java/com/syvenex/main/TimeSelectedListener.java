/*
 * Callback reporting the index selected on a WheelViewTime.
 */
package com.syvenex.main;

public interface TimeSelectedListener {

	void onTimeSelected(WheelViewTime wheel, int selectedIndex);

}
