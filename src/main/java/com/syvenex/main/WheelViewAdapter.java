package com.syvenex.main;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter of a WheelViewTime: the wheel's item count and views, an empty-row view, and observers.
 */
public interface WheelViewAdapter extends com.fenvatix.ui.wheel.WheelViewAdapter {

	View getItemView(View convertView, ViewGroup parent);

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}
