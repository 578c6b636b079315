/*
 * Base wheel adapter that keeps registered data-set observers in a list and, by default, returns
 * no view for empty items.
 */
package com.syvenex.main;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * WheelView的增加和删除事件
 */
public abstract class ObserverWheelAdapter implements WheelViewAdapter{
	/**
	 * 监听
	 */
	private List<DataSetObserver> observers;
	
	//空条目视图
	@Override
	public View getItemView(View item,ViewGroup container)
	{
		return null;
	}
	//增加监听器
	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
		// The observer list is created on the first registration, so unregistering before any
		// registration does nothing.
		if(observers == null)
		{
		observers = new LinkedList<DataSetObserver>();
		}
		observers.add(observer);
	}
	//删除监听器
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		if(observers != null)
		{
			observers.remove(observer);
		}
	}

}
