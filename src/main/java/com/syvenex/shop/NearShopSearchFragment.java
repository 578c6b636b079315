/*
 * Lets the user look up a place by keyword with the Baidu POI city search, then hands the chosen
 * name and coordinates back to the hosting activity as a result before finishing. Typing in the
 * field schedules a search one second after the last change. The results fill the seek list, which
 * replaces the history list while text is present. The history list is rebuilt from one
 * comma-joined preference string whose entries have the form name:lng/lat, and loading keeps at
 * most five of them. onCreateView must run before initSearchViews, which looks up views in
 * rootView, and loadHistory needs the preferences and layouts that onCreateView sets just before
 * calling it.
 */
package com.syvenex.shop;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.net.callback_interface.MessageCallback;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself handles clicks on its own buttons and item clicks in the seek list; the
 * message callbacks have empty bodies.
 */
public class NearShopSearchFragment extends MyFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, MessageCallback {
	private View rootView;
	private MyFragmentActivity activity;
	private AutoCompleteTextView searchEdit;
	private ListView searchList;
	private SharedPreferences historyPrefs;
	private SharedPreferences.Editor historyEditor;
	/**
	 * Backing list of the history adapter; it is kept across view recreations and refilled by
	 * loadHistory.
	 */
	private ArrayList<PoiItem> historyItems;
	private NearbyShopAdapter historyAdapter;
	private View historyResult;
	private View seekResult;
	/**
	 * Last non-empty text of the search field, read by searchPoi when the delayed runnable fires.
	 */
	private CharSequence keyword;
	/**
	 * Results of the latest POI search, shown by SeekAdapter; cleared on every non-empty keystroke
	 * and on each non-null result.
	 */
	private List<PoiItem> seekItems;
	private SeekAdapter seekAdapter;
	private LinearLayout emptyButton;
	private int currentPage;// 当前页码
	private int totalPages;// 总共页码数
	private AppPrefs nearbyLocation;
	private PoiSearch poiSearch;
	private AppPrefs cityLocation;
	/**
	 * City data from AppPrefs; searchPoi uses index 1 when no city argument was given.
	 */
	private String[] cityNames;
	private String cityName;
	private RelativeLayout recentlySearchLayout;

	/**
	 * Result code passed to setResult on every exit that returns a place: the current location, a
	 * search result or a history entry.
	 */
	int resultCode = 500;

	/**
	 * Stores the city under the "city" argument key; a null city makes searches fall back to the
	 * stored city from AppPrefs.
	 */
	public static NearShopSearchFragment newInstance(String city) {
		NearShopSearchFragment fragment = new NearShopSearchFragment();
		Bundle bun = new Bundle();
		bun.putString("city", city);
		fragment.setArguments(bun);
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The search instance made in initSearchViews is destroyed with the fragment.
		poiSearch.destroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MyFragmentActivity) getActivity();
		nearbyLocation = AppPrefs.getInstance(activity);
		// May be null when newInstance got null; searchPoi checks for this.
		cityName = getArguments().getString("city");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.nearshopsearchpage_fragment,
				container, false);
		// The list survives view recreation, so it is cleared before loadHistory adds entries;
		// otherwise each new view would repeat the stored history.
		if (historyItems == null) {
			historyItems = new ArrayList<NearShopSearchFragment.PoiItem>();
		}
		historyItems.clear();
		historyPrefs = activity.getSharedPreferences("nearshopsearchresult",
				Context.MODE_PRIVATE);
		historyEditor = historyPrefs.edit();
		emptyButton = (LinearLayout) rootView.findViewById(R.id.emptyButton);
		recentlySearchLayout = (RelativeLayout) rootView
				.findViewById(R.id.recently_search);
		emptyButton.setOnClickListener(this);
		// Must come after historyPrefs and both layouts are set, because loadHistory reads the one
		// and toggles the others.
		loadHistory();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so rootView is already inflated for the view lookups.
		initSearchViews();
	}

	private void initSearchViews() {
		cityLocation = AppPrefs.getInstance(getActivity());
		cityNames = cityLocation.getCity();
		// 创建PoiSearch实例
		poiSearch = PoiSearch.newInstance();
		OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(PoiResult result) {
				List<PoiInfo> allPoi = result.getAllPoi();
				// A null list shows a toast and leaves the current list and visibility as they
				// were.
				if (allPoi != null) {
					// Showing the result list hides the history list while results are present.
					seekItems.clear();
					seekAdapter.notifyDataSetChanged();
					seekResult.setVisibility(View.VISIBLE);
					historyResult.setVisibility(View.GONE);
					for (int i = 0; i < allPoi.size(); i++) {
						String address = allPoi.get(i).name;
						LatLng location = allPoi.get(i).location;
						// Only entries with a non-empty name and a location are kept, so there can
						// be fewer rows than the page size of 20. Coordinates become strings by
						// concatenation, e.g. 39.9 gives "39.9".
						if (!"".equals(address) && location != null) {
							String lat = location.latitude + "";
							String lng = location.longitude + "";
							seekItems.add(new PoiItem(address, lng, lat));
						}
					}
					currentPage = result.getCurrentPageNum();

					totalPages = result.getTotalPageNum();
					seekAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(activity, "没有搜索结果，换个关键词试试吧",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetPoiIndoorResult(PoiIndoorResult arg0) {
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult arg0) {

			}
		};
		poiSearch.setOnGetPoiSearchResultListener(poiListener);
		searchEdit = (AutoCompleteTextView) rootView
				.findViewById(R.id.search_product_autocomplete);
		searchList = (ListView) rootView.findViewById(R.id.search_lv);
		searchList.setOnItemClickListener(new ResultItemClickListener());

		seekResult = rootView.findViewById(R.id.seek_result);
		historyResult = rootView.findViewById(R.id.history_result);
		seekItems = new ArrayList<PoiItem>();
		ListView seek_list = (ListView) rootView.findViewById(R.id.seek_list);
		HideKeyboardScrollListener listener = new HideKeyboardScrollListener();
		seek_list.setOnScrollListener(listener);
		seek_list.setOnItemClickListener(this);
		rootView.findViewById(R.id.now_address).setOnClickListener(this);
		rootView.findViewById(R.id.go_back).setOnClickListener(this);
		rootView.findViewById(R.id.search_delete).setOnClickListener(this);

		seekAdapter = new SeekAdapter();
		seek_list.setAdapter(seekAdapter);
		seekAdapter.notifyDataSetChanged();

		// Both adapters share their lists with this fragment, so changes to historyItems and
		// seekItems show once notifyDataSetChanged is called.
		historyAdapter = new NearbyShopAdapter(historyItems, activity);
		searchList.setAdapter(historyAdapter);
		searchEdit.setOnTouchListener(new SearchTouchListener());
		searchEdit.addTextChangedListener(new TextWatcher() {
			private Handler handler;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Debounce: each change cancels the pending search and posts a new one 1000 ms
				// later, so typing "a" then "ab" within half a second runs one search, for "ab".
				if (s.length() > 0) {
					keyword = s;
					if (handler != null) {
						handler.removeCallbacks(searchRunnable);
						handler = null;
					}
					handler = new Handler();
					// 1秒钟后执行该runnable
					handler.postDelayed(searchRunnable, 1000);
					seekItems.clear();
					seekAdapter.notifyDataSetChanged();
				} else {
					if (handler != null) {
						handler.removeCallbacks(searchRunnable);
						handler = null;
					}
					historyResult.setVisibility(View.VISIBLE);
					seekResult.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
	}

	/**
	 * 调用百度的搜索
	 */
	Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			searchPoi();
		}
	};

	/**
	 * 清除输入框的图标
	 */
	private void clearEditDrawables() {
		searchEdit.setCompoundDrawables(null, null, null, null);
	}

	@Override
	public void onMessage(PadMessage messageObj) {

	}

	@Override
	public void onReleaseSource() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.go_back:
			CommonUtils.hideSoftInput(activity);
			finish();
			break;
		// The empty text triggers the empty branch of onTextChanged, which shows the history list
		// again.
		case R.id.search_delete:
			searchEdit.setText("");
			break;
		// The stored original location is read as longitude at index 0, latitude at 1 and name at
		// 2, and returned under the same extras keys as a picked result. It is not saved to
		// history.
		case R.id.now_address:
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			String[] originalLocation = nearbyLocation.getOriginalLocation();
			String address = originalLocation[2];
			Intent data = new Intent();
			data.putExtra("near_shop", address);
			data.putExtra("search_lng", originalLocation[0]);
			data.putExtra("search_lat", originalLocation[1]);
			activity.setResult(resultCode, data);
			finish();
			break;
		case R.id.emptyButton:
			// Stores an empty string rather than removing the key; loadHistory treats both a
			// missing key and "" as no history.
			historyEditor.putString("nearshophistory", "");
			historyEditor.commit();
			historyItems.clear();
			historyAdapter.notifyDataSetChanged();
			emptyButton.setVisibility(View.GONE);
			recentlySearchLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 保存搜索的地址
	 */
	private void saveHistory(String save) {
		// New entries are prepended with a trailing comma, so the newest comes first. The check on
		// entry plus comma skips an exact repeat, e.g. saving "Park:116.3/39.9" twice stores it
		// once.
		String longhistory = historyPrefs.getString("nearshophistory", "");
		if (!longhistory.contains(save + ",")) {
			StringBuilder sb = new StringBuilder(longhistory);
			sb.insert(0, save + ",");
			historyEditor.putString("nearshophistory", sb.toString());
			historyEditor.commit();
		}

	}

	public void loadHistory() {
		// Example: "B:3/4,A:1/2," splits into two entries, because split drops the trailing empty
		// piece. This gives item B with lng 3 and lat 4, then item A.
		String longhistory = historyPrefs.getString("nearshophistory", "");
		StringBuffer sb = new StringBuffer();
		if (!"".equals(longhistory)) {
			// A lone comma splits into no entries, so it is handled as empty.
			if (",".equals(longhistory)) {
				emptyButton.setVisibility(View.GONE);
				recentlySearchLayout.setVisibility(View.GONE);
			} else {// 拆分要保存的搜索历史
				String[] hisArrays = longhistory.split(",");
				// With more than five entries, only the first five (the newest) are loaded, and
				// the string is rewritten to just those, which trims the stored history.
				if (5 < hisArrays.length) {
					for (int i = 0; i < 5; i++) {
						String string = hisArrays[i];
						// The name is everything before the first colon; the rest splits on "/"
						// into longitude, then latitude.
						int start = string.indexOf(':');
						String address = string.substring(0, start);
						String[] split = string.substring(start + 1,
								string.length()).split("/");
						historyItems.add(new PoiItem(address, split[0],
								split[1]));
						sb.append(hisArrays[i] + ",");
					}
					historyEditor.putString("nearshophistory", sb.toString());
					historyEditor.commit();
				} else
					for (int i = 0; i < hisArrays.length; i++) {
						String string = hisArrays[i];
						int start = string.indexOf(':');
						String address = string.substring(0, start);
						String[] split = string.substring(start + 1,
								string.length()).split("/");
						historyItems.add(new PoiItem(address, split[0],
								split[1]));
					}
				emptyButton.setVisibility(View.VISIBLE);
				recentlySearchLayout.setVisibility(View.VISIBLE);
			}
		} else {
			emptyButton.setVisibility(View.GONE);
			recentlySearchLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * One place as shown in either list; coordinates are kept as text, as they come from the
	 * search result or the history string.
	 */
	class PoiItem {
		public String address;
		public String lng;
		public String lat;

		public PoiItem(String address, String lng, String lat) {
			this.address = address;
			this.lng = lng;
			this.lat = lat;
		}
	}

	/**
	 * Handles taps in the search result list. It reads the row's three text views filled by
	 * SeekAdapter, where param holds longitude and keyword holds latitude. It saves them to
	 * history in name:lng/lat form, returns them as the activity result and closes.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TextView aTextView = (TextView) view
				.findViewById(R.id.tv_item_home_pname);
		TextView lngTextView = (TextView) view.findViewById(R.id.param);
		TextView latTextView = (TextView) view.findViewById(R.id.keyword);
		CharSequence search_address = aTextView.getText();
		CharSequence search_lng = lngTextView.getText();
		CharSequence search_lat = latTextView.getText();
		saveHistory(search_address + ":" + search_lng + "/" + search_lat);
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		Intent data = new Intent();
		data.putExtra("near_shop", search_address);
		data.putExtra("search_lng", search_lng);
		data.putExtra("search_lat", search_lat);
		activity.setResult(resultCode, data);
		finish();

	}

	/**
	 * Adapter over seekItems; rows reuse their views through a ViewHolder stored as the view tag.
	 */
	class SeekAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				convertView = View.inflate(activity, R.layout.seek_item, null);
				holder = new ViewHolder();
				holder.addressView = (TextView) convertView
						.findViewById(R.id.tv_item_home_pname);
				holder.lngView = (TextView) convertView
						.findViewById(R.id.param);
				holder.latView = (TextView) convertView
						.findViewById(R.id.keyword);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.addressView.setText(seekItems.get(position).address);
			holder.lngView.setText(seekItems.get(position).lng);
			holder.latView.setText(seekItems.get(position).lat);
			return convertView;
		}

		@Override
		public int getCount() {
			return seekItems.size();
		}

		@Override
		public Object getItem(int position) {
			return seekItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	/**
	 * Holds the three text views of a result row, so getView skips findViewById on recycled rows.
	 */
	public static class ViewHolder {
		public TextView addressView;
		public TextView lngView;
		public TextView latView;
	}

	private void searchPoi() {
		// The fragment's city argument wins; otherwise the second element of the stored city array
		// is used. Each request asks for up to 20 results per page.
		if (cityName == null) {
			poiSearch.searchInCity((new PoiCitySearchOption())
					.city(cityNames[1]).keyword(keyword + "").pageCapacity(20));
		} else {
			poiSearch.searchInCity((new PoiCitySearchOption()).city(cityName)
					.keyword(keyword + "").pageCapacity(20));
		}

	}

	/**
	 * 搜索框的触摸监听
	 *
	 */
	private class SearchTouchListener implements View.OnTouchListener {
		/**
		 * The rightmost 40 pixels of the field act as a clear button. With a width of 600, a touch
		 * down at x 580 (above 560) empties the field and removes its drawables. Touches elsewhere
		 * go to the field's own onTouchEvent. An up inside the zone, and any other action, is
		 * consumed without being forwarded.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consumed = true;
			// 获取触摸时的x坐标
			float touchX = event.getX();
			// 清除按钮的touch区域
			float thresholdRight = searchEdit.getWidth() - 40;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 判断x坐标是否在清除按钮的touch区域内
				if ((touchX > thresholdRight && touchX < searchEdit.getWidth())) {
					searchEdit.setText("");
					clearEditDrawables();
				} else {
					consumed = searchEdit.onTouchEvent(event);
				}
				break;
			case MotionEvent.ACTION_UP:
				// 判断x坐标是否在清除按钮的touch区域内
				if (!(touchX > thresholdRight && touchX < searchEdit.getWidth())) {
					consumed = searchEdit.onTouchEvent(event);
				}
				break;
			default:
				break;
			}
			return consumed;
		}
	}

	/**
	 * 搜索结果item的点击事件
	 * 
	 */
	private class ResultItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Handles taps in the history list. It returns the row's name and coordinates as strings
		 * under the same extras keys, and does not save to history because the entry came from the
		 * stored history.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TextView aTextView = (TextView) view
					.findViewById(R.id.search_address);
			TextView lngTextView = (TextView) view.findViewById(R.id.search_lng);
			TextView latTextView = (TextView) view.findViewById(R.id.search_lat);
			CharSequence search_address = aTextView.getText();
			CharSequence search_lng = lngTextView.getText();
			CharSequence search_lat = latTextView.getText();
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			Intent data = new Intent();
			data.putExtra("near_shop", search_address + "");
			data.putExtra("search_lng", search_lng + "");
			data.putExtra("search_lat", search_lat + "");
			activity.setResult(resultCode, data);
			finish();
		}
	}

	/**
	 * Any change of scroll state in the result list hides the soft keyboard so it does not cover
	 * the rows.
	 */
	class HideKeyboardScrollListener implements android.widget.AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
		
	}

}
