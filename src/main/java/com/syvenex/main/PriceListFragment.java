/*
 * Shows a paged list of cake products sorted by price, fetched from the "product.sweet_cake" API
 * with filters read from BrandFragment's static fields. createView builds the views and resets the
 * list, then initData attaches the footer and adapter and sends the first request. Scrolling to
 * the bottom while idle loads the next page, and tapping the reload panel retries the page that
 * failed. Each response is appended to the shared productList. The last request's parameters are
 * kept so item clicks can log them.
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

public class PriceListFragment extends BaseFragment2 implements View.OnTouchListener,AbsListView.OnScrollListener{
	
	/**
	 * Static, so it is shared by every instance; initData adds the footer only while this is
	 * false, and showNoMoreData clears it after removing the footer.
	 */
	public static boolean footerAdded;
	/**
	 * Page sent with the next request: reset to 1 by createView, advanced by loadNextPage, and
	 * stepped back by one on failure but never below 1.
	 */
	public static int page = 1;
	/**
	 * Set by showNoMoreData so the end check in onScroll does not fire again.
	 */
	public static boolean allLoaded;
	/**
	 * Server-reported total from the latest response; while it is 0 the end check in onScroll is
	 * skipped.
	 */
	private long totalCount;
	private RelativeLayout loadingLayout;
	private LinearLayout reloadLayout;
	private TextView reloadText;
	public MyListView listView;
	private RelativeLayout emptyLayout;
	/**
	 * Sent as "flag": requestData sets 2 when descending is false and 1 when it is true.
	 */
	public int flag = 1 ;

	/**
	 * True once any page has returned items; it decides whether a page with no list means the end
	 * of the data or an empty result.
	 */
	private boolean hasData = false;

	private View footerView;

	/**
	 * Index of the last visible row, compared with the adapter count to detect the bottom of the
	 * list.
	 */
	private int lastVisiblePosition;

	/**
	 * Blocks a second page request while one is in flight.
	 */
	private boolean loading;

	/**
	 * Page that last failed; the reload tap requests it again.
	 */
	private int failedPage = 1;

	private CakeItemAdapter adapter;
	/**
	 * Static list the adapter reads from, replaced with a new empty list each time createView
	 * runs.
	 */
	public static List<cackeItemData>productList;
	public PriceListFragment(Context context) {
		super(context);
		
	}

	@Override
	public View createView() {
		
		View view = View.inflate(context, R.layout.news_center_frame, null);		
		loadingLayout=(RelativeLayout) view.findViewById(R.id.loading_page_content);
		reloadLayout=(LinearLayout) view.findViewById(R.id.anew_to_load_page);
		listView=(MyListView) view.findViewById(R.id.lv2);
		emptyLayout=(RelativeLayout) view.findViewById(R.id.empty_page);
		reloadText=(TextView) view.findViewById(R.id.anew_to_load_tv);
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		reloadLayout.setOnTouchListener(this);
		footerView=inflater.inflate(R.layout.base_footer_load_loading_process, null);
		listView.setOnItemClickListener(new ItemClickListener());
		// The list and page are reset here, so a newly created view always starts from page 1 with
		// no items.
		productList=new ArrayList<cackeItemData>();
		page=1;
		adapter=new CakeItemAdapter(productList,context);
		return view;

	}

	@Override
	public void initData() {
		
		// If the list already has footers, footerView is removed before it is added again, so it
		// is not attached twice.
		if(!footerAdded){
			if(listView.getFooterViewsCount()>0){
				listView.removeFooterView(footerView);
			}
			listView.addFooterView(footerView);
			footerView.setVisibility(View.INVISIBLE);
			footerAdded = true;
		}
		// The footer is added before setAdapter, which older Android versions require for footers
		// to be shown.
		listView.setAdapter(adapter);
		showLoading();
		requestData();
		listView.setOnScrollListener(this);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh fetches nothing: it waits one second off the main thread, then
				// redraws the current items and calls listView.reset().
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

					@Override
					protected void onPostExecute(Void result) {

						adapter.notifyDataSetChanged();
						
						listView.reset();

					}

				}.execute(null, null, null);

			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scroll state 0 is SCROLL_STATE_IDLE. A page loads only when scrolling stops with the
		// last visible index equal to the adapter count (for example 20 with 20 items) and no
		// request is pending.
		if(scrollState == 0 && lastVisiblePosition==adapter.getCount() && !loading){
			footerView.setVisibility(View.VISIBLE);
			loadNextPage();		
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		totalItemCount --; 
		lastVisiblePosition = firstVisibleItem+visibleItemCount-1;
		
		// After the decrement, the ternary gives min(rows - 1, totalCount), so this passes once
		// rows - 1 reaches the total; for example, a total of 45 and 46 rows gives 45 == 45.
		if(totalCount!=0&&((totalItemCount>totalCount? (int)totalCount: totalItemCount)==totalCount) && !allLoaded){
			showNoMoreData();
			
		}

	}

	/**
	 * Removes the footer, clears footerAdded so initData can attach it again, and shows the
	 * all-loaded toast.
	 */
	private void showNoMoreData() {
		listView.removeFooterView(footerView);
		footerAdded = false;
		Toast.makeText(context, "数据全部加载完成，没有更多数据！", Toast.LENGTH_SHORT)
				.show();
		allLoaded = true;
		
	}

	/**
	 * Advances the page before requesting; both failure callbacks undo the increment.
	 */
	private void loadNextPage() {
		page++;
		requestData();
		
	}
	public static boolean descending;

	/**
	 * Builds the request from BrandFragment's static filters, copies each value into lastParams
	 * for click logging, and posts it; the result arrives in the listener below.
	 */
	private void requestData() {
		loading = true;
		if(BrandFragment.filterIds==null){
			BrandFragment.filterIds="";	
		}
		// The direction also toggles BrandFragment's two static arrow icons, so those views must
		// exist before any request.
		if(!descending){
			flag = 2;
			BrandFragment.descendingIcon.setVisibility(View.INVISIBLE);
			BrandFragment.ascendingIcon.setVisibility(View.VISIBLE);
		}
		else {
			 flag = 1;
			BrandFragment.ascendingIcon.setVisibility(View.INVISIBLE);
			BrandFragment.descendingIcon.setVisibility(View.VISIBLE);
		}
		// Base parameters are rebuilt on each call, while lastParams lives across calls, so its
		// keys are overwritten, not cleared.
		Bundle params = AppPrefs.getInstance(context).buildRequestParams();
		params.putString("page", String.valueOf(page));
		lastParams.putString("page", String.valueOf(page));
		params.putString("keyword",BrandFragment.searchKeyword==null ? "" :BrandFragment.searchKeyword);//物品名称
		lastParams.putString("keyword",BrandFragment.searchKeyword==null ? "" :BrandFragment.searchKeyword);
		params.putString("brand_id", BrandFragment.brandId ==null ? "" : BrandFragment.brandId);//品牌id
		lastParams.putString("brand_id", BrandFragment.brandId ==null ? "" : BrandFragment.brandId);
		params.putString("tag_ids",BrandFragment.filterIds==null? "" : BrandFragment.filterIds);//分类ID
		lastParams.putString("tag_ids",BrandFragment.filterIds==null? "" : BrandFragment.filterIds);
		params.putString("sort", "price");//筛选结果的顺序
		lastParams.putString("sort", "price");
		params.putString("flag",String.valueOf(flag));
		lastParams.putString("flag",String.valueOf(flag));
		params.putString("search_type",BrandFragment.cachedSelectionA);
		lastParams.putString("search_type",BrandFragment.cachedSelectionA);
		params.putString("cat_id",BrandFragment.catId);
		lastParams.putString("cat_id",BrandFragment.catId);
		params.putString("search_tag",BrandFragment.cachedSelectionB);
		lastParams.putString("search_tag",BrandFragment.cachedSelectionB);
        // user_id is written only to lastParams for the click record; it is not added to the
        // request bundle here.
        lastParams.putString("user_id",AppPrefs.getInstance(context).getUid());
		ApiClient2.getInstance(context).invoke("product.sweet_cake",
				params, new ApiInvokeListener() {

					@Override
					public void onProgressUpdate(String api, String msg, int progress) {
						
					}

					@Override
					public void onComplete(String api, JSONObject result) {
						// loading is cleared before handling the result so a later scroll can
						// request again.
						loading = false;
						handleResult(result.toString());
						
					}

					@Override
					public void onException(String api, Exception e) {
						// The error text depends on the exception: JSON failure, no network
						// connection, or any other failure.
						if (e instanceof JSONException) {
							reloadText.setText(R.string.ui_e_msg_json);
						} else if (e instanceof ApiNetException) {
							reloadText.setText("当前网络无法连接");

						} else {
							reloadText.setText("网络不给力，加载失败");
						}
						showError();
						loading = false;
						// failedPage keeps the page for the reload tap, while page steps back so
						// the next scroll asks for the same page; for example, page 3 fails, page
						// becomes 2, and the next scroll raises it back to 3.
						failedPage = page;
						if (page > 1)
							page--;
						
						Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
						
					}

					@Override
					public void onApiError(String api, ApiError2 err) {
						// Server errors show their code and message in a toast, then roll back the
						// same way as exceptions.
						Toast.makeText(
								context,
								err.getCode() + ":" + err.getMessage(),
								Toast.LENGTH_SHORT).show();
						loading = false;
						failedPage = page;
						if (page > 1)
							page--;
						showError();
					}
				});
	}
	
	/**
	 * With status 0, a null list means no more pages if items were shown before and an empty
	 * result otherwise; a non-null list is appended. totalCount and BrandFragment.priceLoaded are
	 * updated whatever the status.
	 */
	protected void handleResult(String string) {
		cakeListData response = cakeListData.parser((ApiResponse) JsonParser.parse(string));
			if (response.status == 0) {
				if (response.listData == null) {
					if(hasData)
						showNoMoreData();
					else
						showEmpty();
					
				}else {
					hasData = true;
					productList.addAll(response.listData);
					adapter.notifyDataSetChanged();
					showList();
				}
			}
			totalCount = response.total;
			BrandFragment.priceLoaded = true;
		
		
	}

	/**
	 * Copy of the latest request parameters, read on item click to build the logged query string.
	 */
	Bundle lastParams =new Bundle();
	private class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			Object obj = adapter.getItem(position);
			if (obj instanceof cackeItemData) {
				cackeItemData cakeItem = (cackeItemData) obj;
				// Items with cat_id "4" open the coupon purchase flow with a CouponItemData copied
				// from the item; all others open the product detail screen.
				if("4".equals(cakeItem.cat_id)){
					CouponItemData data=new CouponItemData();
					data.id=cakeItem.exchange_coupon_ids;
					data.name=cakeItem.title;
					data.description=cakeItem.description;
					data.image_path=cakeItem.image_path;
					data.market_price=cakeItem.market_price;
					data.price=cakeItem.price;
					CommFragmentActivityOld.startCouponBuys(context, data, 1);
				}else
					com.syvenex.productInfo.ProductInfoActivity.launch(context, cakeItem.id, cakeItem.title, "蛋糕");
				try {
					// Joins the pairs as key=value with "&", URL-encoding non-empty values as
					// UTF-8 and leaving empty or null ones blank; for example "page=2&keyword=",
					// in Bundle key order.
					StringBuilder lastParamString = new StringBuilder();
					if (lastParams != null) {
						int n = 0;
						for (String key : lastParams.keySet()) {
							if (n > 0) {
								lastParamString.append("&");
							}
							lastParamString.append(key).append("=");
							String value = lastParams.getString(key);
							Log.d("tpk", key + "=" + lastParams.getString(key));
							if (!TextUtils.isEmpty(value)) {
								lastParamString.append(URLEncoder.encode(
										lastParams.getString(key), "UTF-8"));
							} else {
								lastParamString.append("");
							}
							n++;
						}
					}
					HashMap<String, String> record = new HashMap<String, String>();
					record.put("event_id", "search_product_list");
					record.put("event_params", lastParamString.toString());
					record.put("um_title", cakeItem.title);
					// Timestamp in Unix seconds.
					record.put("timestamp", String.valueOf(System
							.currentTimeMillis() / 1000));
					AppPrefs.addRecord(record);
				} catch (UnsupportedEncodingException e) {
				}
			}
			
			
			
		}	
	}
	/**
	 * Touch-down coordinates on the reload panel, used to tell a tap from a drag.
	 */
	private float downX;
	private MotionEvent downEvent;
	private float downY;

	@SuppressLint("Recycle")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Treats the reload panel as a button: a press that moves at most 10 pixels on both axes
		// retries on release, and larger movement returns false.
		final int action = event.getAction();	
		switch(action){
		case MotionEvent.ACTION_DOWN:
				downEvent = MotionEvent.obtain(event);
				downX = downEvent.getX();
				downY = downEvent.getY();
				return(true);
			
		case MotionEvent.ACTION_MOVE:
			float moveX = Math.abs(event.getX()-downX);
			float moveY = Math.abs(event.getY()-downY);
			if(moveY>10||moveX>10){
				// Past 10 pixels, a move that CommonUtils.isSmallAngle accepts returns false at
				// once; any other large move falls through, is measured again, and also returns
				// false.
				if(CommonUtils.isSmallAngle(moveX, moveY)){
					return(false);
				}	
			}
			if(moveY<=10&&moveX<=10){
				return(true);
			}
			// larger moves fall through to the release handling
		case MotionEvent.ACTION_UP:
			moveX = Math.abs(event.getX()-downX);
			moveY = Math.abs(event.getY()-downY);
			if(moveY>10||moveX>10){
				return(false);
			}else{
				// Restores failedPage so the retry asks for the page that failed, not the
				// rolled-back one.
				page = failedPage;
				showLoading();
				requestData();
				return(true);
			}
		}
		return(false);
	}
	/**
	 * Each show method makes one of the loading, error, empty or list views visible and hides the
	 * other three.
	 */
	public void showList() {
		loadingLayout.setVisibility(View.GONE);
		reloadLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		
	}
	
	public void showError(){
		loadingLayout.setVisibility(View.GONE);
		reloadLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
	}
	public void showLoading(){
		loadingLayout.setVisibility(View.VISIBLE);
		reloadLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
	}

	public void showEmpty() {
		emptyLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		reloadLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		// showEmpty also hides the footer.
		footerView.setVisibility(View.GONE);
		
	}

}
