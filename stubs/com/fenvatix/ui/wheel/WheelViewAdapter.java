// Stand-in for the android-wheel WheelViewAdapter: the item count and a view for each item.
package com.fenvatix.ui.wheel;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);
}
