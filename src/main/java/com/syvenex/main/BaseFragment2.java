package com.syvenex.main;

import android.content.Context;
import android.view.View;

/**
 * One page of a ViewPager (not a support Fragment): the page view is made by createView when the
 * page is constructed, and initData fills it when loadData is called (the dessert library's tabs call
 * it themselves) or when getContentView first hands the view out.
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
		return pageView;
	}

	public View getContentView() {
		if (!initialized) {
			loadData();
		}
		return pageView;
	}

	public void loadData() {
		initialized = true;
		initData();
	}

	public abstract View createView();

	public abstract void initData();
}
