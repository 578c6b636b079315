package com.syvenex.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of items: count and items come from the list, subclasses build the rows.
 * V names the kind of list view the adapter serves.
 */
public abstract class BaseListAdapter<T, V> extends BaseAdapter {
    protected Context context;
    protected List<T> list;

    public BaseListAdapter() {
    }

    public BaseListAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
