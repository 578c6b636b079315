/*
 * Wheel for the delivery day and time popup that passes itself as a WheelViewTime to
 * TimeChangedListener and TimeScrollListener. Change listeners are wrapped and handed to
 * WheelView's own list. Scroll listeners are kept here and called, in the order they were added,
 * from the onScrollingStarted and onScrollingFinished hooks.
 */
package com.syvenex.main;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvatix.ui.wheel.OnWheelChangedListener;
import com.fenvatix.ui.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * The wheel of the delivery day and time popup, with listeners typed to this wheel.
 */
public class WheelViewTime extends WheelView {
	/**
	 * No duplicate check and no removal method: a listener added twice is called twice for each
	 * event.
	 */
	private final List<TimeScrollListener> scrollingListeners = new ArrayList<TimeScrollListener>();

	public WheelViewTime(Context context) {
		super(context);
	}

	public WheelViewTime(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addChangingListener(final TimeChangedListener listener) {
		addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				listener.onChanged(WheelViewTime.this, oldValue, newValue);
			}
		});
	}

	public void addScrollingListener(TimeScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onScrollingStarted() {
		for (TimeScrollListener l : scrollingListeners) {
			l.onScrollingStarted(this);
		}
	}

	@Override
	protected void onScrollingFinished() {
		for (TimeScrollListener l : scrollingListeners) {
			l.onScrollingFinished(this);
		}
	}
}
