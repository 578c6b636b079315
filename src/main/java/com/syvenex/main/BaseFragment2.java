package com.syvenex.main;

import android.content.Context;
import android.view.View;

/**
 * One page of a ViewPager (not a support Fragment): the page view is made by createView when the
 * page is constructed, and initData fills it the first time the pager shows it.
 */
public abstract class BaseFragment2 {
	public Context context;
	private View pageView;
	private boolean initialized;

	public BaseFragment2(Context context) {
		this.context = context;
		pageView = createView();
	}

	public View getPageView() {
		if (!initialized) {
			initialized = true;
			initData();
		}
		return pageView;
	}

	public abstract View createView();

	public abstract void initData();
}
