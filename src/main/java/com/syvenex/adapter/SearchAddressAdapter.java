/*
 * Shows each address string from the inherited list in a recycled row; the holder caches the
 * single TextView and is stored as the row's tag.
 */
package com.syvenex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.privino.cake.R;

import java.util.List;

public class SearchAddressAdapter extends BaseListAdapter<String, ListView> {

    public SearchAddressAdapter(List<String> list, Context context) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.search_item, null);
            holder = new ViewHolder();
            holder.addressView = (TextView) convertView
                    .findViewById(R.id.search_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The text is set on every call, so a recycled row always shows the address at the current
        // position.
        holder.addressView.setText(list.get(position));

        return convertView;
    }

    public static class ViewHolder {
        public TextView addressView;
    }

}
