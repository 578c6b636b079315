package com.syvenex.seek;

import android.content.Context;

/**
 * dp to px for the tag rows.
 */
public class DensityUtil {

	public static int dip2px(float dpValue, Context context) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
