/*
 * RecyclerView that holds back from intercepting a touch until it has moved past the touch slop
 * along an axis its layout manager can scroll, so child views keep gestures meant for them. The
 * constructors and setScrollingTouchSlop keep touchSlop in step with the slop given to
 * RecyclerView, and onInterceptTouchEvent measures moves of one tracked pointer from where it last
 * went down.
 */
package com.ralririo.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class BetterRecyclerView extends RecyclerView {
	/**
	 * The pointer whose movement is measured; each new pointer that goes down replaces it.
	 */
	private int pointerId = MotionEvent.INVALID_POINTER_ID;
	private int touchSlop;
	private int initialX;
	private int initialY;

	public BetterRecyclerView(Context context) {
		this(context, null);
	}

	public BetterRecyclerView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BetterRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration vc = ViewConfiguration.get(getContext());
		this.touchSlop = vc.getScaledTouchSlop();
	}

	@Override
	public void setScrollingTouchSlop(int slopConstant) {
		super.setScrollingTouchSlop(slopConstant);
		ViewConfiguration vc = ViewConfiguration.get(getContext());
		switch (slopConstant) {
			case TOUCH_SLOP_DEFAULT:
				// Constants other than these two leave touchSlop unchanged.
				this.touchSlop = vc.getScaledTouchSlop();
				break;
			case TOUCH_SLOP_PAGING:
				this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
				break;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		boolean z = false;
		int action = MotionEventCompat.getActionMasked(e);
		int actionIndex = MotionEventCompat.getActionIndex(e);
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				this.pointerId = MotionEventCompat.getPointerId(e, 0);
				// Adding 0.5 before the cast rounds positive coordinates to the nearest pixel.
				this.initialX = (int) (e.getX() + 0.5F);
				this.initialY = (int) (e.getY() + 0.5F);
				z = super.onInterceptTouchEvent(e);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				this.pointerId = MotionEventCompat.getPointerId(e, actionIndex);
				this.initialX = (int) (MotionEventCompat.getX(e, actionIndex) + 0.5f);
				this.initialY = (int) (MotionEventCompat.getY(e, actionIndex) + 0.5f);
				z = super.onInterceptTouchEvent(e);
				break;
			case MotionEvent.ACTION_MOVE:
				int index = MotionEventCompat.findPointerIndex(e, this.pointerId);
				// A move that lacks the tracked pointer returns false.
				if (index >= 0) {
					int x = (int) (MotionEventCompat.getX(e, index) + 0.5f);
					int y = (int) (MotionEventCompat.getY(e, index) + 0.5f);
					// Once dragging, RecyclerView's own handling decides.
					if (getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
						z = super.onInterceptTouchEvent(e);
					} else {
						int dx = x - this.initialX;
						int dy = y - this.initialY;
						boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
						boolean canScrollVertically = getLayoutManager().canScrollVertically();
						boolean startScroll = false;
						// Example: a horizontal-only list, slop 8, dx 12, dy 30: dx passes the
						// slop but not dy, and vertical scrolling is off, so nothing starts and a
						// vertically scrolling child keeps the gesture. With both axes scrollable,
						// passing the slop on either one is enough.
						if ((canScrollHorizontally) && (Math.abs(dx) > this.touchSlop) && ((Math.abs(dx) >= Math.abs(dy)) || (canScrollVertically))) {
							startScroll = true;
						}
						if ((canScrollVertically) && (Math.abs(dy) > this.touchSlop) && ((Math.abs(dy) >= Math.abs(dx)) || (canScrollHorizontally))) {
							startScroll = true;
						}
						// super sees the move only once a scroll should start, and it still
						// decides whether to intercept.
						if (startScroll && super.onInterceptTouchEvent(e)) {
							z = true;
						}
					}
				}
				break;
			default:
				z = super.onInterceptTouchEvent(e);
		}
		return z;
	}
}
