// Stand-in for the PLA (Pinterest-like adapter view) library's PLA_AbsListView: a vertically scrolling list base that reports the scroll state and the visible items to an OnScrollListener.
package com.fenvatix.ui.PLAListView.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * Extends ScrollView in this stub, unlike the library's PLA_AbsListView, which is an adapter view
 * that recycles rows. Here, visibility is worked out from each item view's offset against the
 * scroll position.
 */
public abstract class PLA_AbsListView extends ScrollView {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private OnScrollListener onScrollListener;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private int lastScrollY;

	/** Ends a fling once the scroll position has stopped changing. */
	private final Runnable idleCheck = new Runnable() {
		@Override
		public void run() {
			if (getScrollY() == lastScrollY) {
				setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			} else {
				lastScrollY = getScrollY();
				postDelayed(this, 50);
			}
		}
	};

	public PLA_AbsListView(Context context) {
		super(context);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The number of adapter items and the view showing one of them (null when none). */
	protected abstract int getItemCount();

	protected abstract View getItemView(int position);

	public void setOnScrollListener(OnScrollListener l) {
		onScrollListener = l;
		reportScroll();
	}

	public int getFirstVisiblePosition() {
		for (int i = 0; i < getItemCount(); i++) {
			if (isShown(getItemView(i))) {
				return i;
			}
		}
		return 0;
	}

	public int getLastVisiblePosition() {
		for (int i = getItemCount() - 1; i >= 0; i--) {
			if (isShown(getItemView(i))) {
				return i;
			}
		}
		return -1;
	}

	private boolean isShown(View item) {
		if (item == null || item.getHeight() == 0) {
			return false;
		}
		int top = 0;
		for (View v = item; v != null && v != this; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			top += v.getTop();
		}
		return top + item.getHeight() > getScrollY() && top < getScrollY() + getHeight();
	}

	protected void reportScroll() {
		if (onScrollListener != null) {
			int first = getFirstVisiblePosition();
			int last = getLastVisiblePosition();
			onScrollListener.onScroll(this, first, Math.max(0, last - first + 1), getItemCount());
		}
	}

	private void setScrollState(int state) {
		if (state != scrollState) {
			scrollState = state;
			if (onScrollListener != null) {
				onScrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		reportScroll();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		reportScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			removeCallbacks(idleCheck);
			setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				// Any release after a drag enters the fling state, whatever the speed, unlike
				// AbsListView, where a slow release goes straight to idle. idleCheck then polls
				// every 50 ms.
				setScrollState(OnScrollListener.SCROLL_STATE_FLING);
				lastScrollY = getScrollY();
				postDelayed(idleCheck, 50);
			}
			break;
		}
		return handled;
	}
}
