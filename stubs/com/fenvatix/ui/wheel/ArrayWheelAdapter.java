// Stand-in for the android-wheel ArrayWheelAdapter: the items of a list, shown by toString().
package com.fenvatix.ui.wheel;

import android.content.Context;

import java.util.List;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private final List<T> items;

	public ArrayWheelAdapter(Context context, List<T> items) {
		super(context);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		T item = items.get(index);
		return item == null ? "" : item.toString();
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.size();
	}
}
