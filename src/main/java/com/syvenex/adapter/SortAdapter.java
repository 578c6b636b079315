/*
 * Builds a sectioned brand list. Copies of brands whose isHot is "1" are sorted and placed first
 * under the sort letters "热门", followed by every input brand in its original order. The
 * SectionIndexer methods key each row by the first character of its sort letters. getView uses
 * them to show the catalog header only on the first row of each section.
 */
package com.syvenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.privino.cake.R;
import com.syvenex.main.BrandSortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
    private List<BrandSortModel> sections = null;
    private List<BrandSortModel> hotItems = null;
    private Context context;
    private BrandSortModel hotItem;


    public SortAdapter(Context mContext, List<BrandSortModel> list) {
        this.sections = new ArrayList<BrandSortModel>();
        this.hotItems = new ArrayList<BrandSortModel>();
        // A hot brand appears twice: once as a copy in the top section and once in its usual
        // place.
        for (int i = 0; i < list.size(); i++) {
            // hot brands are copied into an extra section at the top
            if ("1".equals(list.get(i).getIsHot())) {
                hotItem = new BrandSortModel(list.get(i).getName());
                hotItem.setTitle(list.get(i).getTitle());
                hotItem.setBrandId(list.get(i).getBrandId());
                hotItem.setCatId(list.get(i).getCatId());
                hotItem.setSortLetters("热门");
                this.hotItems.add(hotItem);
            }
            this.sections.add(list.get(i));
        }
        // Ordering comes from BrandSortModel's own compareTo. The copies are then inserted at
        // index 0 of a new list, so the caller's list is left unchanged.
        Collections.sort(this.hotItems);
        this.sections.addAll(0, this.hotItems);
        context = mContext;
    }

    @Override
    public int getCount() {
        return this.sections.size();
    }

    @Override
    public Object getItem(int position) {
        return sections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        final BrandSortModel mContent = sections.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.sort_item,
                    null);
            viewHolder.titleView = (TextView) view.findViewById(R.id.title);
            viewHolder.catalogView = (TextView) view.findViewById(R.id.catalog);
            viewHolder.brandIdView = (TextView) view.findViewById(R.id.brand_id);
            viewHolder.catIdView = (TextView) view.findViewById(R.id.cat_id);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // A header shows when this row is the first with the same key. With sort letters "A", "A",
        // "B", the rows at positions 0 and 2 get headers.
        int section = getSectionForPosition(position);

        if (position == getPositionForSection(section)) {
            viewHolder.catalogView.setVisibility(View.VISIBLE);
            viewHolder.catalogView.setText(mContent.getSortLetters());
        } else {
            viewHolder.catalogView.setVisibility(View.GONE);
        }

        viewHolder.titleView.setText(this.sections.get(position).getTitle());
        viewHolder.brandIdView.setText(this.sections.get(position).getBrandId());
        viewHolder.catIdView.setText(this.sections.get(position).getCatId());

        return view;

    }


    @Override
    public int getSectionForPosition(int position) {
        // The key is the raw char code of the first sort letter, not upper-cased. Empty sort
        // letters throw StringIndexOutOfBoundsException.
        return sections.get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // This is a linear scan that returns the first match, or -1 if none. Because the stored
        // letter is upper-cased here but not in getSectionForPosition, the two agree only when the
        // first character is already upper case or has no case, as with "热".
        for (int i = 0; i < getCount(); i++) {
            String sortStr = sections.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }


    @Override
    public Object[] getSections() {
        return null;
    }

    final static class ViewHolder {
        TextView titleView;
        TextView catalogView;
        TextView brandIdView;
        TextView catIdView;
    }

}
