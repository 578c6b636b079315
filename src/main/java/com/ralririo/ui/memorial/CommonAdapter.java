/*
 * Generic list adapter that keeps a caller-supplied list and one row layout. For each row, getView
 * gets a ViewHolder, reusing convertView when one is given, then passes it with the item at that
 * position to the subclass's convert. Subclasses only implement convert.
 */
package com.ralririo.ui.memorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T>  extends BaseAdapter {
    protected Context context;
    /**
     * The caller's list itself is kept, so changes made to it show up after notifyDataSetChanged.
     */
    protected List<T> datas;
    protected LayoutInflater inflater;
    protected final int layoutId;

    public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        datas = mDatas;
        this.layoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = getViewHolder(position, convertView,
                parent);
        convert(viewHolder, getItem(position));
        return viewHolder.getConvertView();
    }

    /**
     * Called for every row, fresh or recycled, so it must set every view the row shows.
     */
    public abstract void convert(ViewHolder helper, T item);

    private ViewHolder getViewHolder(int position, View convertView,
                                     ViewGroup parent) {
        return ViewHolder.get(context, convertView, parent, layoutId, position);
    }

}
