package com.syvenex.main;

/**
 * Brackets a WheelViewTime scroll: one call at start, one at stop.
 */
public interface TimeScrollListener {

	void onScrollStarted(WheelViewTime wheel);

	void onScrollStopped(WheelViewTime wheel);

}
