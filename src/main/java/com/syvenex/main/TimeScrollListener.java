/*
 * Callbacks for the start and end of a WheelViewTime scroll.
 */
package com.syvenex.main;

public interface TimeScrollListener {

	void onScrollingStarted(WheelViewTime wheel);

	void onScrollingFinished(WheelViewTime wheel);

}
