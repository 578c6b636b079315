/*
 * Shows each array element as text in a wheel, using LayoutWheelAdapter's default TextView rows
 * because both resources are 0. A null element shows as an empty row, and the count is the array
 * length.
 */
package com.syvenex.main;

import android.content.Context;

/**
 * Wheel items from an array, shown as plain text.
 */
public class ArrayWheelAdapter2<T> extends LayoutWheelAdapter {
	private final T[] items;

	public ArrayWheelAdapter2(Context context, T[] items) {
		super(context, 0, 0);
		this.items = items;
	}

	@Override
	protected CharSequence getItemText(int index) {
		T item = items[index];
		return item == null ? "" : item.toString();
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
