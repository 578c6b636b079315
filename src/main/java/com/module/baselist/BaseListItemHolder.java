package com.module.baselist;

import android.view.View;

import com.ralririo.base.BaseItemData;
import com.fenvatix.ui.Listview.SuiteHelper;

/**
 * ListView中Item对应的存储数据的类
 * @param <T> Item的数据源
 */
public abstract class BaseListItemHolder<T extends BaseItemData> extends SuiteHelper.Holder {
	public final String TAG = "com.module.baseListFragment.BaseListItmeHolder";

	/**
	 * Instances come from AdapterListener.createNewHolder. setHolderWithDataAndEvent is only
	 * called for non-null item data.
	 */
	public BaseListItemHolder() {
	}

	/**
	 * setHolderWithDataAndEvent 装配数据 事件。子类重写
	 * @param data 保存在Holder中的数据源
	 * @param position Holder对应的Item的下标值
	 * @param convertView Item对应的View
	 */
	public abstract void setHolderWithDataAndEvent( T data, int position ,View convertView);
	


}
