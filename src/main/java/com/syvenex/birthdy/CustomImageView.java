package com.syvenex.birthdy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The photo of a friend in the birthday list.
 */
public class CustomImageView extends ImageView {

	public CustomImageView(Context context) {
		super(context);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
