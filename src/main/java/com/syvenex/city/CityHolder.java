/*
 * Binds one row of the city list. Every row inflates a layout that holds both a city group and a
 * label, and binding shows only the one that matches the item type. To decide on the separator
 * line, it asks the owning fragment for the item just before this one.
 */
package com.syvenex.city;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privino.cake.R;
import com.module.baselist.BaseListItemHolder;

public class CityHolder extends BaseListItemHolder<CityShowDatas> {
	public final String TAG = "com.fenvatix.wode.city.CityHolder";

	private Activity activity;
	private ChooseCityFragment fragment;

	public CityHolder(Activity activity, ChooseCityFragment fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}

	private View cityGroup;
	private TextView city;
	private TextView label;
	private View line;

	@Override
	public void setHolderWithDataAndEvent(CityShowDatas data, int position, View convertView) {
		// Both parts are hidden first because rows are recycled and may still show the previous
		// item's state.
		label.setVisibility(View.GONE);
		cityGroup.setVisibility(View.GONE);
		if (data.type == CityShowDatas.TYPE_CITY) {
			cityGroup.setVisibility(View.VISIBLE);
			CityBean citydata = (CityBean) data.obj;
			city.setText(citydata.name);
			boolean showLine = false;
			// The line shows only when the previous row is also a city. The first city under a
			// label, or a null result, gets no line.
			CityShowDatas data1 = fragment.getPosition(position - 1);
			if (data1 != null && data1.type == CityShowDatas.TYPE_CITY) {
				showLine = true;
			}
			
			line.setVisibility(showLine ? View.VISIBLE : View.GONE);
		} else {
			label.setVisibility(View.VISIBLE);
			// Label rows have their click listener removed, so tapping a heading does nothing.
			convertView.setOnClickListener(null);
			String key = (String) data.obj;
			label.setText(key);
		}
	}

	@Override
	public View getHolderView(ViewGroup viewGroup, int position) {
		View view = LayoutInflater.from(activity).inflate(R.layout.city_item, viewGroup, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		line = view.findViewById(R.id.fh20_wode_listitem_city_line);

		cityGroup = view.findViewById(R.id.fh20_wode_listitem_city_group);
		city = (TextView) view.findViewById(R.id.fh20_wode_listitem_city);
		label = (TextView) view.findViewById(R.id.fh20_wode_listitem_lable);
	}

}
