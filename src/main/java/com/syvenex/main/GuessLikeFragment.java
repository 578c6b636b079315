/*
 * Shows recommended products in a grid and, on a tap, opens the product page and stores a click
 * record. createView builds the grid, a new recommends list and the adapter, and GuessLikeAdapter
 * draws each cell from recommends by position. onItemClick reads the same list, launches
 * ProductInfoActivity and adds an event map through AppPrefs.addRecord, using the source product
 * id and list title kept as fields.
 */
package com.syvenex.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.productInfo.ProductInfoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GuessLikeFragment extends BaseFragment2 implements AdapterView.OnItemClickListener {
	
	private List<GuessYouLikeData.Recommend> recommends;
	private GridView gridView;
	private GuessLikeAdapter adapter;
	/**
	 * Id of the product these recommendations belong to; it goes into each click record as
	 * source_product_id.
	 */
	private String sourceProductId;
	/**
	 * Sent as um_title in each click record.
	 */
	private String listTitle;
	
	public GuessLikeFragment(Context ct, List<GuessYouLikeData.Recommend> list1, String string, String string2) {
		super(ct);
		recommends.addAll(list1);
		adapter.notifyDataSetChanged();
		sourceProductId =string;
		listTitle = string2;
	}

	@Override
	public View createView() {
		View view = View.inflate(context, R.layout.glop_page, null);
		gridView=(GridView) view.findViewById(R.id.onegridview);
		gridView.setOnItemClickListener(this);
		// A new list and adapter are made each time the view is built, so the grid shows only what
		// is added to this list afterwards.
		recommends = new ArrayList<GuessYouLikeData.Recommend>();
		adapter = new GuessLikeAdapter();
		gridView.setAdapter(adapter);
		return view;
	}

	@Override
	public void initData() {
	
	}

	/**
	 * Every image state (loading, empty URI, failure) shows the defaultplace drawable, images are
	 * cached in memory and on disk, and corners are rounded with radius 5.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(
			R.drawable.defaultplace).showImageForEmptyUri(R.drawable.defaultplace).showImageOnFail(
			R.drawable.defaultplace).cacheInMemory().cacheOnDisc().displayer(
			new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(5)).build();
	
	class GuessLikeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return recommends.size() ;
		}

		@Override
		public Object getItem(int position) {
			return recommends.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are simply positions, so an id is only meaningful for the current contents of
			// recommends.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled cell already carries its ViewHolder as tag, so the four lookups by id
			// happen only when a new cell is inflated.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.gridview_likeitem, null);
				holder = new ViewHolder();
				holder.titleView = (TextView)convertView.findViewById(R.id.guess_title);
				holder.brandView = (TextView)convertView.findViewById(R.id.guess_brand_name);
				holder.priceView = (TextView)convertView.findViewById(R.id.guess_price);
				holder.imageView = (ImageView)convertView.findViewById(R.id.guess_image);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder)convertView.getTag();
			}
			//传递标题
			
			holder.titleView.setText(recommends.get(position).title);
			holder.brandView.setText(recommends.get(position).brand_name);
			//传递价格
			String args = context.getString(R.string.protectprice);
			args = String.format(args, recommends.get(position).price);
			holder.priceView.setText(args);
			//传递图片
			ImageLoader.getInstance().displayImage(recommends.get(position).image_path,
					holder.imageView, displayOptions);
			return convertView;
		}
	
	}
	//跳到商品详情界面并记录点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes recommends directly, the same list the adapter reads in getView.
		GuessYouLikeData.Recommend item_datax = recommends.get(position);
		ProductInfoActivity.launch(context, item_datax.id,
				item_datax.title,"甜品");
		// If encoding throws, the exception skips addRecord and is ignored; the product page has
		// already been launched at that point.
		try{
        HashMap<String,String> orderNode = new HashMap<String,String>();

		orderNode.put("event_id","click_product_info");
		// Builds a query string with each value URL-encoded; an empty uid gives a bare user_id=.
		// For source 12, target 34 and uid u1 the result is
		// source_product_id=12&to_product_id=34&user_id=u1.
		orderNode.put("event_params","source_product_id="+URLEncoder.encode(sourceProductId,"UTF-8")+"&to_product_id="+URLEncoder.encode(item_datax.id,"UTF-8") 
				+"&user_id="+(TextUtils.isEmpty(AppPrefs.getInstance(context).getUid())?"":URLEncoder.encode(AppPrefs.getInstance(context).getUid(),"UTF-8")));
		orderNode.put("um_title", listTitle);
		// The timestamp is in whole seconds.
		orderNode.put("timestamp", ""+System.currentTimeMillis()/1000);
		AppPrefs.addRecord(orderNode);
	}
	catch (UnsupportedEncodingException e) {
	}
		MobclickAgent.a(context, "click_product_guess", item_datax.title);
	}
	
	/**
	 * Holds the four child views of one grid cell so a reused cell needs no new lookups.
	 */
	public class ViewHolder{
		public TextView titleView;
		public TextView brandView;
		public TextView priceView;
		public ImageView imageView;
	}
}
