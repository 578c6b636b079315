/*
 * Shows one layout at a time in a PopupWindow centred over the activity's content view; inflate
 * closes any popup still showing before it makes a new one, and the dismiss listener is kept so
 * each new popup gets it.
 */
package com.fenvatix.common.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

/**
 * Inflates a layout into a popup shown over the centre of the activity's content view.
 */
public class ViewInflater {

	private final Activity activity;
	private PopupWindow popup;
	private PopupWindow.OnDismissListener dismissListener;

	public ViewInflater(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param cancelable whether a touch outside the popup (or back) closes it
	 */
	public View inflate(int layoutId, boolean cancelable) {
		// Closes the earlier popup before its reference is replaced, since it could not be
		// dismissed afterwards.
		dismiss();
		View view = activity.getLayoutInflater().inflate(layoutId, null, false);
		popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(cancelable);
		// Overrides the focusable true given to the constructor, so back and outside touches do
		// not close a popup that is not cancelable.
		popup.setFocusable(cancelable);
		popup.setOnDismissListener(dismissListener);
		popup.showAtLocation((View) activity.findViewById(Window.ID_ANDROID_CONTENT), Gravity.CENTER, 0, 0);
		return view;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		// Kept for popups made by later inflate calls.
		dismissListener = listener;
		if (popup != null) {
			popup.setOnDismissListener(listener);
		}
	}

	public void dismiss() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}
}
