/*
 * Builds wheel item views. getItem reuses the cached view or makes a new one (a bare TextView when
 * itemResource is 0, otherwise an inflated layout), finds the TextView to fill and writes the
 * subclass's getItemText into it. Only the bare TextView gets the default colour, size, one line
 * and padding, so inflated layouts keep their own look.
 */
package com.syvenex.main;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items made from a layout (or a plain TextView when the layout is 0), with the item text
 * written into the TextView whose id is the text resource.
 */
public abstract class LayoutWheelAdapter extends ObserverWheelAdapter {
	protected Context context;
	private final int itemResource;
	private int itemTextResource;
	private int textSize = 18;

	protected LayoutWheelAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = cachedView;
		if (view == null) {
			// attachToRoot is false because the wheel adds the returned view itself.
			view = itemResource == 0 ? new TextView(context) : LayoutInflater.from(context).inflate(itemResource, parent, false);
		}
		// With text resource 0 the item view itself must be a TextView; otherwise no text is
		// written and the view is returned blank.
		TextView text = itemTextResource == 0 ? (view instanceof TextView ? (TextView) view : null) : (TextView) view.findViewById(itemTextResource);
		if (text != null) {
			text.setText(getItemText(index));
			if (itemResource == 0) {
				text.setTextColor(0xFF585858);
				text.setGravity(Gravity.CENTER);
				text.setTextSize(textSize);
				text.setLines(1);
				// 8 dp in pixels, cut to an int: 16 px at density 2, or 12 px at density 1.5.
				int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
				text.setPadding(pad, pad, pad, pad);
			}
		}
		return view;
	}
}
