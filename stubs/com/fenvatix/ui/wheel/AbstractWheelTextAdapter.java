// Stand-in for the android-wheel AbstractWheelTextAdapter: shows each item as a centred TextView.
package com.fenvatix.ui.wheel;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected Context context;
	private int textSize = 18;
	private String textType;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract CharSequence getItemText(int index);

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/** A unit written after each label, e.g. a year or month sign. */
	public void setTextType(String textType) {
		this.textType = textType;
	}

	public String getTextType() {
		return textType;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Unlike android-wheel, which gives null for an index outside 0 to getItemsCount() - 1,
		// this stub passes any index on to getItemText.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		CharSequence text = getItemText(index);
		view.setText(textType == null ? text : text + textType);
		configureTextView(view);
		return view;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(0xFF585858);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(textSize);
		view.setLines(1);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
	}
}
