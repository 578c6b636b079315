/*
 * Makes tag backgrounds in code: a filled rounded rectangle with a border, and a selector that
 * swaps to a second drawable while pressed.
 */
package com.syvenex.seek;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Backgrounds of the tag rows: a rounded rectangle, and a normal/pressed selector.
 */
public class DrawableUtil {

	public static GradientDrawable createRoundRect(int fillColor, int strokeColor, int radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(fillColor);
		// The stroke width 2 is in pixels, not dp, so the border looks thinner on denser screens.
		drawable.setStroke(2, strokeColor);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	public static StateListDrawable createSelector(Drawable normal, Drawable pressed) {
		StateListDrawable selector = new StateListDrawable();
		// The pressed state must be added first, because StateListDrawable uses the first matching
		// entry and the empty state set matches every state.
		selector.addState(new int[] { android.R.attr.state_pressed }, pressed);
		selector.addState(new int[] {}, normal);
		return selector;
	}
}
