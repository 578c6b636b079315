/*
 * Shows a letter-indexed list of brands, optionally limited to one category, and opens
 * SearchActivity for the brand that is tapped. initViews creates the list and the comparator and
 * then calls loadBrands. The brand.lst reply is parsed with Gson in onBrandsLoaded, filtered by
 * catId, turned into BrandSortModel rows and sorted. BrandListAdapter then puts copies of hot
 * brands, under a 热门 header, ahead of those rows. The side bar and the adapter use the same sort
 * letters: getPositionForSection finds the first row with the touched letter, and the list scrolls
 * there.
 */
package com.ralririo.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.main.BrandSortModel;
import com.syvenex.main.FiltrateCake;
import com.syvenex.main.IndexEntryComparator;
import com.syvenex.main.MyBaseFragment;
import com.fenvatix.ui.MyView.FLetterListView;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.ui.search.SearchActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandFragment extends MyBaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, ApiInvokeListener {

	private ListView listView;
	private BrandListAdapter adapter;
	private List<BrandSortModel> sortedList;
	private View rootView3;
	private List<FiltrateCake.Brands> brandList;
	private IndexEntryComparator pinyinComparator;
	private FLetterListView sideBar;
	private String catId;

	
	/**
	 * Used for every row image. The small placeholder covers loading, an empty URL and failure,
	 * and corners are drawn with radius 5.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.smallplaceholder)
	.showImageForEmptyUri(R.drawable.smallplaceholder)
	.showImageOnFail(R.drawable.smallplaceholder)
	.cacheInMemory().cacheOnDisc()
	.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(5)).build();
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		}

	}

	/**
	 * Uses its own listener, so the fragment's ApiInvokeListener methods are not called for this
	 * request, and API errors are ignored here.
	 */
	private void loadBrands() {
		Bundle params = AppPrefs.getInstance(context).buildRequestParams();

		params.putString("cat_id", catId);

		ApiClient2.getInstance(context).invoke("brand.lst", params,
				new ApiInvokeListener() {

					@Override
					public void onProgressUpdate(String api,
							String requestTimestamp, int progress) {
					}

					@Override
					public void onException(String api, Exception e) {
						if (e instanceof JSONException) {
							Toast.makeText(mActivity, R.string.ui_e_msg_json,
									Toast.LENGTH_SHORT).show();
						} else if (e instanceof ApiNetException) {
							Toast.makeText(mActivity, e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onComplete(String api, JSONObject result) {

						// The reply is turned back into a string so that Gson can map it onto
						// FiltrateCake.
						onBrandsLoaded(result.toString());
					}

					@Override
					public void onApiError(String api, ApiError2 error) {
					}
				});
	}

	protected void onBrandsLoaded(String result) {
		if (null != result) {
			Gson gson = new Gson();
			FiltrateCake newsCenter = gson.fromJson(result, FiltrateCake.class);
			for (FiltrateCake.Brands item : newsCenter.brands) {
				// A non-empty catId keeps only the brands whose cat_id equals it; an empty or null
				// catId keeps every brand.
				if (!TextUtils.isEmpty(catId)) {
					if(catId.equals(item.cat_id)){
						brandList.add(item);
					}
				}else{
					brandList.add(item);
				}
			}
			// Sorting happens before the adapter adds its hot group, so the hot copies come first
			// whatever this order is.
			sortedList = toSortModels(brandList);
			Collections.sort(sortedList, pinyinComparator);
			adapter = new BrandListAdapter(mActivity, sortedList);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Copies each brand's fields into a BrandSortModel and works out the sort letter used for
	 * section headers.
	 */
	private List<BrandSortModel> toSortModels(List<FiltrateCake.Brands> list_sort) {
		List<BrandSortModel> mSortList = new ArrayList<BrandSortModel>();
		for (int i = 0; i < list_sort.size(); i++) {

			BrandSortModel sortModel = new BrandSortModel();
			sortModel.setName(list_sort.get(i).name);
			sortModel.setHot(list_sort.get(i).hot);
			sortModel.setId(list_sort.get(i).id);
			sortModel.setFirstLetter(list_sort.get(i).first_letter);
			sortModel.setImagePath(list_sort.get(i).image_path);
			sortModel.setSortNum(list_sort.get(i).sort_num);
			sortModel.setCatId(list_sort.get(i).cat_id);
			String sortString = list_sort.get(i).first_letter;
			// Only a single uppercase letter is kept: "B" stays "B", while "b", "AB" or "3" become
			// "#", so all of them share one header.
			if(sortString.matches("[A-Z]")){
				sortModel.setSortLetters(sortString);
			}else{
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);

		}
		return mSortList;

	}

	
	@Override
	public void onComplete(String api, JSONObject result) {
	}

	@Override
	public void onProgressUpdate(String api, String requestTimestamp,
			int progress) {

	}

	@Override
	public void onException(String api, Exception e) {

	}

	@Override
	public void onApiError(String api, ApiError2 error) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event finishes. Repeats from a held key go to the base handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void initViews() {
		pinyinComparator = new IndexEntryComparator();
		// Must exist before loadBrands runs, because onBrandsLoaded adds to it.
		brandList = new ArrayList<FiltrateCake.Brands>();
		loadBrands();
	}

	@Override
	public View createContentView(LayoutInflater inflater) {
		
		rootView3 = inflater.inflate(R.layout.fragment_brand_list, null);
		
		catId = getArguments().getString("cat_id");
		
		listView = (ListView) rootView3.findViewById(R.id.brand_list);
		
		sideBar = (FLetterListView) rootView3.findViewById(R.id.sidrbar1);
		
		rootView3.findViewById(R.id.go_back).setOnClickListener(this);
		
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(this);
		
		sideBar.setOnTouchingLetterChangedListener(new FLetterListView.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {

				// Touches before the brands load find no adapter and do nothing. A letter with no
				// rows gives -1 and leaves the list where it is.
				if (adapter != null) {
					int position = adapter
							.getPositionForSection(s.charAt(0));
					if (position != -1) {
						listView.setSelection(position);
					}
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The ids are read back from hidden text views that getView fills, not from the
				// adapter item at this position.
				TextView content = (TextView) view.findViewById(R.id.title);
				
				TextView brand_id = (TextView) view.findViewById(R.id.brand_id);
				
				TextView cat_id = (TextView) view.findViewById(R.id.cat_id);
				
				String title = content.getText().toString();
				
				String brandid = brand_id.getText().toString();
				
				String catid = cat_id.getText().toString();
				
				Intent intent = new Intent(mActivity,SearchActivity.class);

				Bundle bundle = new Bundle();
				
				bundle.putString("title", title);
				
				bundle.putString("brandid", brandid);
				
				// tags_name and ground_id are sent empty; only title, brandid and cat_id carry
				// values.
				bundle.putString("tags_name", "");
				
				bundle.putString("cat_id", catid);
				
				bundle.putString("ground_id", "");
				
				intent.putExtras(bundle);
				
				mActivity.startActivity(intent);
				
				MobclickAgent.a(mActivity, "toBrandInfo", title);
			}
		});
		
		return rootView3;
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Rows come in this order: copies of the hot brands, each labelled 热门, then every brand in the
	 * order given, so a hot brand appears twice. Example: sorted A, B(hot), C gives 热门-B, A, B, C.
	 */
	private class BrandListAdapter extends BaseAdapter {

		private Context context;

		private List<BrandSortModel> items = null;
		
		private List<BrandSortModel> heatItems = null;
		private BrandSortModel tempModel;

		public BrandListAdapter(Context context, List<BrandSortModel> list) {
			this.context = context;
			items = new ArrayList<BrandSortModel>();

			heatItems = new ArrayList<BrandSortModel>();
			int num =0;
			for (int i = 0; i < list.size(); i++) {
				// A brand counts as hot when its hot value is the string "1". The copy gets its
				// ordering value from getSortNum through the constructor.
				if ("1".equals(list.get(i).getHot())) {
					num++;
					// 热门
					tempModel = new BrandSortModel(list.get(i).getSortNum());
					tempModel.setName(list.get(i).getName());
					tempModel.setId(list.get(i).getId());
					tempModel.setImagePath(list.get(i).getImagePath());
					tempModel.setCatId(list.get(i).getCatId());
					tempModel.setSortLetters("热门");
					heatItems.add(tempModel);
				}
				items.add(list.get(i));
			}
			// The hot copies are ordered by BrandSortModel's natural ordering and then inserted at
			// index 0 as one block.
			Collections.sort(heatItems);
			items.addAll(0, heatItems);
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
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			BrandSortModel mContent = items.get(position);
			ViewHolder viewHolder;
			// Rows are reused through the ViewHolder tag, so each field below is set on every call
			// to replace the values of the previous row.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.brand_item, null);
				viewHolder.title = (TextView) view.findViewById(R.id.title);
				viewHolder.catalog = (TextView) view.findViewById(R.id.catalog);
				viewHolder.brandId = (TextView) view.findViewById(R.id.brand_id);
				viewHolder.brandImage = (ImageView) view.findViewById(R.id.brand_iv);
				viewHolder.catId = (TextView)view.findViewById(R.id.cat_id);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// 根据position获取分类的首字母的Char ascii值
			int section = getSectionForPosition(position);
			// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
			if (position == getPositionForSection(section)) {
				// A header shows only on the first row of each sort-letter group. In 热门-B, A, B,
				// C, each of the four rows starts a group; a second A row would have its header
				// hidden.
				viewHolder.catalog.setVisibility(View.VISIBLE);
				viewHolder.catalog.setText(mContent.getSortLetters());
			} else {
				viewHolder.catalog.setVisibility(View.GONE);
			}
			viewHolder.title.setText(items.get(position).getName());
			viewHolder.brandId.setText(items.get(position).getId());
			viewHolder.catId.setText(items.get(position).getCatId());
			ImageLoader.getInstance().displayImage(items.get(position).getImagePath(), viewHolder.brandImage,displayOptions);
			return view;
		}

		final class ViewHolder {
			
			TextView catalog;
			
			TextView title;
			
			TextView brandId;
			
			ImageView brandImage;
			
			TextView catId;
		}

		/**
		 * 根据ListView的当前位置获取分类的首字母的Char ascii值
		 */
		public int getSectionForPosition(int position) {

			// Returns the char value of the first sort letter: for example, 'A' gives 65, and the
			// hot label gives its first character.
			return items.get(position).getSortLetters().charAt(0);

		}

		/**
		 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
		 */
		public int getPositionForSection(int section) {
			// Scans the rows in order and returns the first one whose upper-cased sort letter
			// equals section. It returns -1 when none matches; the side bar ignores that, and
			// getView never has a position equal to it.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = items.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;

		}

	}
}
