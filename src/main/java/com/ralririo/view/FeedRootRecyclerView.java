package com.ralririo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The outer list of the feed. Rows hold horizontal BetterRecyclerViews; the outer list ignores
 * their requests not to intercept, so a mostly vertical drag that starts on a row still scrolls
 * the feed.
 */
public class FeedRootRecyclerView extends BetterRecyclerView {

	public FeedRootRecyclerView(Context context) {
		super(context);
	}

	public FeedRootRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}
