/*
 * A View that adds no drawing or state to the base class, only two constructors that take layout
 * attributes.
 */
package com.ralririo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageChangeIndicator extends View {


	public CirclePageChangeIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CirclePageChangeIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

}
