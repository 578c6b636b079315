/*
 * ViewPager subclass with no added behavior; both constructors pass straight to ViewPager, and the
 * AttributeSet one allows inflation from a layout.
 */
package com.syvenex.main;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MyCommentViewPager extends ViewPager {

	public MyCommentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	

	public MyCommentViewPager(Context context) {
		super(context);
	}

}
