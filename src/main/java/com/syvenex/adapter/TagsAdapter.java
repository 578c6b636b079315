/*
 * Shows the name of each FiltrateCake.Tags in a newly inflated row. Although it extends
 * BaseListAdapter with String items, it keeps its own tags list and context field. getCount,
 * getItem and getItemId are overridden to use that tags list, and getView reads from it too.
 */
package com.syvenex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.privino.cake.R;
import com.syvenex.main.FiltrateCake;

import java.util.List;

/**
 * 筛选蛋糕适配器
 *
 */
public class TagsAdapter extends BaseListAdapter<String, ListView> {
    public List<FiltrateCake.Tags> tags;
    public Context context;

    public TagsAdapter(Context context, List<FiltrateCake.Tags> tags) {
        this.tags = tags;
        this.context = context;

    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and ignores convertView, so a row never holds another
        // position's text.
        View view = View.inflate(context, R.layout.item1, null);
        TextView tv = (TextView) view.findViewById(R.id.item1_tv);
        tv.setText(tags.get(position).name);
        return view;
    }

}
