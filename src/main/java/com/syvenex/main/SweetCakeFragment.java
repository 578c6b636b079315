/*
 * Requests cake products from the API page by page with search filters read from BrandFragment's
 * static fields, appends each page to the products list behind CakeItemAdapter, and switches
 * between loading, reload, empty and list layouts. createView must run before initData, which
 * attaches the footer and adapter, sends the first request and installs the scroll and refresh
 * listeners. Scrolling to the end calls loadNextPage, a tap on the reload layout retries after a
 * failure, and both go through requestProducts, whose callbacks adjust page and call parseResult.
 * Each request's parameters are also copied into params, which the item click listener turns into
 * an analytics record.
 */
package com.syvenex.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.adapter.CakeItemAdapter;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.coupon.CouponItemData;
import com.ralririo.product.cackeItemData;
import com.ralririo.product.cakeListData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonParser;
import com.syvenex.common.CommFragmentActivityOld;
import com.fenvatix.util.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of search results from "product.sweet_cake" that loads the next page when scrolling stops
 * at the end. page, products, footerAdded and endReached are static, so every instance shares them.
 * createView resets page, products and footerAdded, while endReached keeps its value when the
 * fragment is recreated.
 */
public class SweetCakeFragment extends BaseFragment2 implements View.OnTouchListener,AbsListView.OnScrollListener {
	
	public static List<cackeItemData> products;
	private CakeItemAdapter adapter;
	private View footerView;
	/**
	 * Position of the last visible row, set in onScroll and compared with the adapter count in
	 * onScrollStateChanged.
	 */
	private int lastVisibleIndex;
	/**
	 * True while a request is in flight; it blocks scroll-triggered paging until one of the
	 * callbacks clears it.
	 */
	private boolean loading;
	/**
	 * Total reported by the last parsed response; 0 means none yet and turns off the end check in
	 * onScroll.
	 */
	private long totalCount;
	public static int page = 1;
	/**
	 * Per-instance flag that tells an empty first response, which shows the empty view, from an
	 * empty later page, which means no more data.
	 */
	private boolean hasLoadedData=false;
	public MyListView listView;

	private RelativeLayout loadingLayout;
	private LinearLayout reloadLayout;
	private RelativeLayout emptyLayout;
	private TextView reloadText;
	
	/**
	 * Press position on the reload layout, used to tell a tap from a drag.
	 */
	private float downY,downX;
	private MotionEvent downEvent;
	public int startPage=1; 
	public static boolean footerAdded=false,endReached=false;
    
	public SweetCakeFragment(Context ct) {
		super(ct);
	
	}
    @Override
	public View createView() {
		View view = View.inflate(context, R.layout.popularity_frame, null);
		loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_page_content);
		reloadLayout = (LinearLayout) view.findViewById(R.id.anew_to_load_page);
		reloadText = (TextView) view.findViewById(R.id.anew_to_load_tv);
		listView = (MyListView) view.findViewById(R.id.lv2);
		emptyLayout = (RelativeLayout) view.findViewById(R.id.empty_page);
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		reloadLayout.setOnTouchListener(this);
		footerView = inflater.inflate(R.layout.base_footer_load_loading_process, null);
		// Reset so that initData attaches the footer to this newly inflated list.
		footerAdded=false;
		listView.setOnItemClickListener(new ItemClickListener());
		products = new ArrayList<cackeItemData>();
		page = 1;
		// The adapter wraps the new products list itself, so addAll in parseResult followed by
		// notifyDataSetChanged is what shows new rows; the adapter is set on the list in initData.
		adapter = new CakeItemAdapter(products, context);
		return view;
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long arg3) {
			Object obj = adapter.getItem(position );
			if (obj instanceof cackeItemData) {
				cackeItemData data = (cackeItemData) obj;
				// Items with cat_id "4" open the coupon purchase screen with a CouponItemData
				// built from the item, its id taken from exchange_coupon_ids; every other item
				// opens the product page.
				if("4".equals(data.cat_id)){
					CouponItemData mdata = new CouponItemData();
					mdata.id = data.exchange_coupon_ids;
					mdata.name = data.title;
					mdata.description = data.description;
					mdata.image_path = data.image_path;
					mdata.market_price = data.market_price;
					mdata.price = data.price;
					
					CommFragmentActivityOld.startCouponBuys(context, mdata,1);
				}
				else {
					com.syvenex.productInfo.ProductInfoActivity.launch(context, data.id, data.title, "蛋糕");
				}
				try{
				StringBuilder sb = new StringBuilder();
				// params holds the values of the most recent request, so the record describes the
				// last page asked for, not necessarily the page this item came from.
				Bundle mparams = params;
				if(mparams != null){
					int i =0;
					for(String st : mparams.keySet()){
						// Keys are joined with & in the bundle's iteration order and each
						// non-empty value is URL-encoded; a null or empty value leaves a bare
						// key=. For page 2 and an empty keyword this gives page=2&keyword=.
						if(i>0){
							sb.append("&");
						}
						sb.append(st).append("=");
						String value = mparams.getString(st);
						Log.d("tpk",st+"="+mparams.getString(st));
						if(!TextUtils.isEmpty(value)){
							sb.append(URLEncoder.encode(mparams.getString(st),"UTF-8"));
						}
						else {
							sb.append("");
						}
						i++;
					}
				}
				HashMap<String,String> orderNode = new HashMap<String,String>();
				orderNode.put("event_id", "search_product_list");
				orderNode.put("event_params", sb.toString());
				orderNode.put("um_title", data.title);
				// The timestamp is in whole seconds.
				orderNode.put("timestamp", ""+System.currentTimeMillis()/1000);
				AppPrefs.addRecord(orderNode);
			}
			catch (UnsupportedEncodingException e) {
			}
			}
		}
		
	}
    /**
     * Mirror of the last request's parameters plus user_id, read only by the item click listener.
     */
    Bundle params = new Bundle(); 
	@Override
	public void initData() {
		// footerAdded is false after createView or showNoMoreData, so the footer is attached at
		// most once per list, and an existing footer is removed first so it is not added twice.
		if(!footerAdded){
			if(listView.getFooterViewsCount()>0){
				listView.removeFooterView(footerView);
			}
			// The footer is added before setAdapter, which older Android versions require, and
			// stays invisible until the user scrolls to the end.
			listView.addFooterView(footerView); 
			footerView.setVisibility(View.INVISIBLE);
			footerAdded=true;
		}
		listView.setAdapter(adapter);
		showLoadingView();
		requestProducts();
		listView.setOnScrollListener(this);
		// Pull-to-refresh waits one second off the main thread, then only redraws the current rows
		// and resets the list; it sends no new request.
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					protected void onPostExecute(Void result) {
						adapter.notifyDataSetChanged();
						listView.reset();
					};

				}.execute(null, null, null);
			}
		});
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging starts only when scrolling stops, nothing is loading and the last visible
		// position equals the item count: with 20 products that is position 20, one past the last
		// product.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getCount() && !loading){
			footerView.setVisibility(View.VISIBLE);
			loadNextPage();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// count is the row count minus one, capped at totalCount. Example: totalCount 25 with 25
		// products and the footer gives totalItemCount 26 and count 25, so the end is shown; once
		// endReached is true this check no longer fires.
		int count=totalItemCount-1;;
		lastVisibleIndex = firstVisibleItem+visibleItemCount-1;
		if(totalCount!=0){
			if(count>totalCount){
				count=(int) totalCount;
			}
			if((count==totalCount)&&!endReached){
				showNoMoreData();
			}
		}
	}

	private void showNoMoreData() {
		// Setting footerAdded to false lets initData attach the footer again later.
		listView.removeFooterView(footerView);
		footerAdded=false;
		Toast.makeText(context,"\u6570\u636e\u5168\u90e8\u52a0\u8f7d\u5b8c\u6210\uff0c\u6ca1\u6709\u66f4\u591a\u6570\u636e\uff01",
				Toast.LENGTH_SHORT).show();
		endReached=true;
	}
	
	private void loadNextPage() {
		// page moves forward before the request is sent; the failure callbacks step it back.
		page++;
		requestProducts();
	}
	
	private void requestProducts(){
		loading = true;
	    // A null filterIds is replaced with "" in BrandFragment itself, which changes the shared
	    // value for every other reader too.
	    if(BrandFragment.filterIds==null){
	    	BrandFragment.filterIds="";
	    }
		// This local params is the request bundle built from AppPrefs and shadows the field; each
		// value is also written to this.params for the click record, and user_id goes only into
		// the field.
		Bundle params = AppPrefs.getInstance(context).buildRequestParams();
		params.putString("page", page + "");
		this.params.putString("page", page + "");
		params.putString("keyword", BrandFragment.searchKeyword == null ? "" : BrandFragment.searchKeyword);
		this.params.putString("keyword", BrandFragment.searchKeyword == null ? "" : BrandFragment.searchKeyword);
		params.putString("brand_id", BrandFragment.brandId ==null?"":BrandFragment.brandId);
		this.params.putString("brand_id", BrandFragment.brandId ==null?"":BrandFragment.brandId);
		params.putString("tag_ids", BrandFragment.filterIds ==null?"":BrandFragment.filterIds);
		this.params.putString("tag_ids", BrandFragment.filterIds ==null?"":BrandFragment.filterIds);
		params.putString("sort", BrandFragment.gradeSortType);
		this.params.putString("sort", BrandFragment.gradeSortType);
		params.putString("flag", "1");
		this.params.putString("flag", "1");
		params.putString("search_type", BrandFragment.cachedSelectionA);
		this.params.putString("search_type", BrandFragment.cachedSelectionA);
		// sort, search_type, cat_id and search_tag are passed as they are, so any of them may be
		// null in the request.
		params.putString("cat_id", BrandFragment.catId);
		this.params.putString("cat_id", BrandFragment.catId);
		params.putString("search_tag", BrandFragment.cachedSelectionB);
		this.params.putString("search_tag", BrandFragment.cachedSelectionB);
		this.params.putString("user_id", AppPrefs.getInstance(context).getUid());
		ApiClient2.getInstance(context).invoke(
				"product.sweet_cake", params,
				new ApiInvokeListener() {
					@Override
					public void onProgressUpdate(String api, String info,
							int progress) {
					}

					@Override
					public void onComplete(String api, JSONObject data) {
						// loading is cleared before parsing so that a later scroll can request the
						// next page.
						loading = false;
						parseResult(data.toString());
					}

					@Override
					public void onException(String api, Exception e) {
						loading = false;
						if (e instanceof JSONException) {
							reloadText.setText(R.string.ui_e_msg_json);
						} else if (e instanceof ApiNetException) {
							reloadText.setText("\u5f53\u524d\u7f51\u7edc\u65e0\u6cd5\u8fde\u63a5");
						} else {
							reloadText.setText("\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u52a0\u8f7d\u5931\u8d25");
						}
						showReloadView();
                        // Stepping page back pairs with the retry in onTouch: if page 3 fails it
                        // drops to 2, and a tap with products already shown moves it back to 3 and
                        // requests page 3 again; if page 1 fails, page stays 1 and the list is
                        // empty, so the tap requests page 1.
                        if (page>1) {
                        	page--;
						}
						Log.e(this.getClass().getSimpleName(),
								Log.getStackTraceString(e));
					}

					@Override
					public void onApiError(String api, ApiError2 e2) {
						loading = false;
						// The server's code and message are shown in a toast before the reload
						// view appears.
						Toast.makeText(context, e2.getCode() + ":" + e2.getMessage(),Toast.LENGTH_SHORT).show();
                        if (page>1) {
                        	page--;
						}
						showReloadView();
					}
				});
	}
	
	protected void parseResult(String result){
		ApiResponse ar = (ApiResponse) JsonParser.parse(result);
		cakeListData cake = cakeListData.parser(ar);
		// A non-zero status leaves the views and products unchanged, while totalCount below is
		// still updated.
		if( cake.status == 0){
			// A null list means no rows: after earlier pages it is treated as the end, before any
			// it shows the empty view.
			if(cake.listData == null){
				if (hasLoadedData) {
					showNoMoreData();
				} else {
					showEmptyView();
				}
			}else{
				hasLoadedData=true;
				products.addAll(cake.listData);
				adapter.notifyDataSetChanged();
				showListView();
			}
		}
		totalCount=cake.total;
	    // BrandFragment.gradeLoaded is set after every parsed response, whatever its status.
	    BrandFragment.gradeLoaded=true;
	}
	
	@SuppressLint("Recycle") @Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isEventHandled = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down event is copied with obtain and its position kept for the move and up
			// checks; returning true makes the rest of the gesture arrive here.
			downEvent = MotionEvent.obtain(event);
			downX = downEvent.getX();
			downY = downEvent.getY();
			isEventHandled = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// 若x,y轴移动超出10个像素则不捕获后续事件
			float dx = Math.abs(event.getX() - downX);
			float dy = Math.abs(event.getY() - downY);
			if ((dy > 10 || dx > 10)
					&& CommonUtils.isSmallAngle(dx, dy)) {
				isEventHandled = false;
				break;
			}
			// otherwise the press is kept and handled on release
			isEventHandled = true;
			break;
		case MotionEvent.ACTION_UP:
			dx = Math.abs(event.getX() - downX);
			dy = Math.abs(event.getY() - downY);
			// Release counts as a tap only if it stays within 10 px on both axes: dx 4 and dy 12
			// is a drag and does not reload.
			if ((dy > 10 || dx > 10)) {
				isEventHandled = false;
			} else{
				// On a tap, page is moved forward to the page that failed if earlier pages loaded,
				// the loading view is shown and the request is sent again.
				if(!products.isEmpty()){
					page++;
				}
				showLoadingView();
				requestProducts();
				isEventHandled = true;
			}
			break;
		default:
			break;
		}
		return isEventHandled;
	}
	
	/**
	 * Each show method makes exactly one of the four layouts visible and hides the others;
	 * showEmptyView also hides the footer.
	 */
	public void showListView() {
		loadingLayout.setVisibility(View.GONE);
		reloadLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
	}

	public void showReloadView() {
		loadingLayout.setVisibility(View.GONE);
		reloadLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
	}

	public void showLoadingView() {
		loadingLayout.setVisibility(View.VISIBLE);
		reloadLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
	}

	public void showEmptyView() {
		emptyLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		reloadLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
	}

}
