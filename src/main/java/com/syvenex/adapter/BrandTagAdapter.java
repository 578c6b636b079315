/*
 * Turns a list of BrandFragment.TagsData into rows that show each tag's name, its id in a separate
 * text view, and its current selection. A selection longer than four characters is shortened to
 * four characters plus "...". Every call to getView builds a new row, so rows are never reused.
 */
package com.syvenex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privino.cake.R;
import com.syvenex.main.BrandFragment;

import java.util.List;

public class BrandTagAdapter extends BaseAdapter {
    public List<BrandFragment.TagsData> tags;
    public Context context;

    public BrandTagAdapter(Context context, List<BrandFragment.TagsData> tags) {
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
        // Each call inflates a new row and ignores convertView, so no row carries views or state
        // from another position.
        View view = View.inflate(context, R.layout.item, null);
        TextView tv = (TextView) view.findViewById(R.id.item_tv1);
        TextView tv2 = (TextView) view.findViewById(R.id.item_tv2);
        TextView dots = (TextView) view.findViewById(R.id.dots);
        TextView group_id = (TextView) view.findViewById(R.id.group_id);
        if (tags.size() > 0) {
            tv.setText(tags.get(position).name);
            group_id.setText(tags.get(position).id);
            // Only a selection equal to the literal "全部" hides the dots view; since rows are
            // always new, the other branch never has to show it again.
            if ("全部".equals(tags.get(position).select_name)) {
                tv2.setText(tags.get(position).select_name);
                dots.setVisibility(View.GONE);
            } else {
                // select_name must not be null here. A six-character selection, for example, is
                // shown as its first four characters followed by "...".
                if (tags.get(position).select_name.length() > 4) {
                    tv2.setText(tags.get(position).select_name.subSequence(0, 4) + "...");
                } else {
                    tv2.setText(tags.get(position).select_name);
                }
            }
        }
        return view;
    }

}
