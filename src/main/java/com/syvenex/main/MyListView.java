/*
 * Pull-to-refresh ListView: it tracks whether the first item is visible through its own scroll
 * callback, and while at top it turns downward drags into a state machine running from
 * TAP_TO_REFRESH through PULL_TO_REFRESH to RELEASE_TO_REFRESH. Lifting in RELEASE_TO_REFRESH
 * moves to REFRESHING and calls the OnRefreshListener, and the list stays there until reset() is
 * called. Every touch event is still passed to ListView so normal scrolling goes on.
 */
package com.syvenex.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;

import com.syvenex.adapter.CakeItemAdapter;

public class MyListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Set when a drag enters RELEASE_TO_REFRESH and cleared on each finger lift.
	 */
	private boolean flipped;
	
	private LayoutInflater mInflater;

	private RotateAnimation flipAnimation;
	private RotateAnimation reverseFlipAnimation;

	private boolean atTop;
	private boolean isTouching;
	/**
	 * Start of the drag; all distances are tempY minus this value.
	 */
	private int startY;

	private OnRefreshListener refreshListener;

	private final static int RELEASE_TO_REFRESH = 0;
	private final static int PULL_TO_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int TAP_TO_REFRESH = 3;
	private final static int LOADING = 4;

	/**
	 * Compared with the distance divided by 3, so 40 needs 120 pixels of finger travel.
	 */
	private int pullThreshold;
	private int state;



	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);


	}

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mInflater = LayoutInflater.from(context);
		
		// onScroll keeps atTop current only while this list is its own scroll listener.
		setOnScrollListener(this);

		flipAnimation = new RotateAnimation(0.0F, -180.0F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(250L);
		flipAnimation.setFillAfter(true);

		reverseFlipAnimation = new RotateAnimation(-180.0F, 0.0F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		reverseFlipAnimation.setInterpolator(new LinearInterpolator());
		reverseFlipAnimation.setDuration(200L);
		reverseFlipAnimation.setFillAfter(true);

		state = TAP_TO_REFRESH;
		pullThreshold = 40;
		atTop = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem == 0) {

			
			atTop = true;

		} else {

			
			atTop = false;
		}


	}

	public boolean onTouchEvent(MotionEvent event) {
		
		if (atTop) {
			
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (!isTouching) {
						isTouching = true;
						startY = (int) event.getY();
						
					}

					break;

				case MotionEvent.ACTION_UP:

					// Lifting in PULL_TO_REFRESH cancels back to idle; lifting in
					// RELEASE_TO_REFRESH starts the refresh. REFRESHING and LOADING ignore the
					// lift.
					if (state != REFRESHING && state != LOADING) {
						if (state == PULL_TO_REFRESH) {
							state = TAP_TO_REFRESH;
							resetFlip();
						}
						if (state == RELEASE_TO_REFRESH) {
							state = REFRESHING;
							resetFlip();
							notifyRefresh();
						}
					}
					isTouching = false;
					flipped = false;
					break;

				case MotionEvent.ACTION_MOVE:

					 final int tempY = (int) event.getY();

					// Covers a press that began while not at top: the first move at top becomes
					// the start point.
					if (!isTouching) {
						isTouching = true;
						startY = tempY;
					}
					
					if (state != REFRESHING) {
						
						if( isTouching && state != LOADING){
							
							if (state == RELEASE_TO_REFRESH) {
								// Integer division: a distance of 100 gives 33, under 40, and
								// exceeds 50, so the drag falls back to PULL_TO_REFRESH; a
								// distance from 1 to 50 leaves RELEASE_TO_REFRESH unchanged.
								if ((int)(tempY - startY)/3 < pullThreshold && tempY - startY >50){
		
									state = PULL_TO_REFRESH;
		
									resetFlip();
		
								} else if (tempY - startY <= 0) {
		
									state = TAP_TO_REFRESH;
		
									resetFlip();
		
								}
							}

							
							if (state == PULL_TO_REFRESH) {
								// A distance of 120 gives 40 and arms the release; 119 gives 39
								// and stays pulling.
								if ((int)(tempY - startY)/3 >= pullThreshold) {
		
									state = RELEASE_TO_REFRESH;
									flipped = true;
									resetFlip();
		
								} else if (tempY - startY <= 0) {
		
									state = TAP_TO_REFRESH;
		
									resetFlip();
									
								}
							}
		
							// Checked last, so a move that just fell back to idle with distance at
							// most 0 stays idle.
							if (state == TAP_TO_REFRESH) {
								if (tempY - startY > 0) {
		
									state = PULL_TO_REFRESH;
		
									resetFlip();
								}
		
							}

						}
						
					}
					
					break;
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Lifting after scrolling away from the top cancels a pending pull without refreshing.
			if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
				state = TAP_TO_REFRESH;
			}
			isTouching = false;
			flipped = false;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Only acts in PULL_TO_REFRESH, where it clears flipped; in other states it does nothing.
	 */
	private void resetFlip() {
		switch (state) {
		case PULL_TO_REFRESH:
			if (flipped) {
				flipped = false;
			}
			break;
		}
	}


	public void setonRefreshListener(OnRefreshListener refreshListener) {

		this.refreshListener = refreshListener;
		// Marks the list as at top right away so a pull works before the first onScroll call.
		atTop = true;

	}

	/**
	 * Ends a refresh; without it the list stays in REFRESHING and ignores further pulls.
	 */
	public void reset() {
		state = TAP_TO_REFRESH;
		resetFlip();
	}

	private void notifyRefresh() {
		
		if (refreshListener != null) {

			refreshListener.onRefresh();

		}
	}

	public void setAdapter(CakeItemAdapter adapter) {
		super.setAdapter(adapter);


	}

	public interface OnRefreshListener {

		public void onRefresh();
	}

}
