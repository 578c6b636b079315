package com.syvenex.tbviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Container of the product page's two parts (info, then detail below it). The part shown is kept
 * per process; reset() goes back to the first part when a new product page opens.
 */
public class ScrollViewContainer extends LinearLayout {

	private static int currentPart;

	public ScrollViewContainer(Context context) {
		super(context);
	}

	public ScrollViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void reset() {
		currentPart = 0;
	}
}
