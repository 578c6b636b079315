/*
 * Binds a list of PoiItem results to search_item rows that show each item's address, latitude and
 * longitude. A ShopItemViews holder is stored in each row's tag, so a recycled row reuses its
 * three text views instead of looking them up again.
 */
package com.syvenex.shop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privino.cake.R;

import java.util.List;

public class NearbyShopAdapter extends BaseAdapter {
	private Context context;
	private List<NearShopSearchFragment.PoiItem> items;

	public NearbyShopAdapter(List<NearShopSearchFragment.PoiItem> items, Context context) {
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShopItemViews itemViews = null;
		// Only new rows are inflated and looked up; a recycled row gets its holder back from the
		// tag.
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.search_item, null);
			itemViews = new ShopItemViews();
			itemViews. addressView = (TextView) convertView
					.findViewById(R.id.search_address);
			itemViews.latView = (TextView) convertView.findViewById(R.id.search_lat);
			itemViews.lngView = (TextView) convertView.findViewById(R.id.search_lng);
			convertView.setTag(itemViews);
		} else {
			itemViews = (ShopItemViews) convertView.getTag();
		}
		itemViews.addressView.setText(items.get(position).address);
		itemViews.latView.setText(items.get(position).lat);
		itemViews.lngView.setText(items.get(position).lng);

		return convertView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when the list changes.
		return position;
	}

	public static class ShopItemViews {
		public TextView addressView;
		public TextView latView;
		public TextView lngView; 
	}
}
