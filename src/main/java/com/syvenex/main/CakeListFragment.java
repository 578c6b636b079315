/*
 * Shows a paged list of cakes fetched from the product.sweet_cake API, with exactly one of the
 * loading, retry, empty or list views visible at a time. createView must run before initData,
 * because initData uses the views, the adapter and the fresh item list that createView builds;
 * initData then attaches the footer, shows loading and sends the first request. Scrolling to the
 * end calls loadNextPage, which raises page and calls requestData. The request's callbacks either
 * append results through handleResult, or roll page back and show the retry view, and a tap on
 * that view reruns requestData. Filter values are read from static fields of BrandFragment, and
 * page, cakeItems and the footer flags are static, so all instances share them.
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
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class CakeListFragment extends BaseFragment2 implements
		OnTouchListener, OnScrollListener {

	public int pageSize = 1;
    private boolean hasLoaded = false;
	public MyListView listView;
	/**
	 * Page number sent with each request, starting at 1; it is raised before a load and lowered
	 * again on failure, so a retry asks for the same page.
	 */
	public static int page = 1;
	/**
	 * Set once the list has reached totalCount or a later page came back empty; while it is set,
	 * onScroll stops announcing the end. createView does not reset it, nor footerAdded.
	 */
	public static boolean noMoreData;
	public static boolean footerAdded;
	/**
	 * Shared with the adapter created in createView; results are appended to this list in place,
	 * and the adapter shows them after notifyDataSetChanged.
	 */
	public static List<cackeItemData> cakeItems;
	private CakeItemAdapter adapter;
	/**
	 * Total item count reported by the last response; it is 0 until the first response arrives,
	 * which makes onScroll skip its end check.
	 */
	private long totalCount;
	/**
	 * Zero-based position of the last row on screen, written by onScroll and read by
	 * onScrollStateChanged.
	 */
	private int lastVisibleItem;
	/**
	 * True while a request is in flight, so a scroll stop does not start a second page load; each
	 * of the three callbacks that end a request clears it.
	 */
	private boolean loading;

	private RelativeLayout loadingLayout;
	private LinearLayout retryLayout;
	private RelativeLayout emptyLayout;
	private TextView errorText;
	private MotionEvent downEvent;
	private float downX;
	private float downY;
	private View loadingFooter;
	
	/**
	 * Mirror of the query sent by requestData plus user_id, kept for the click record built in
	 * ItemClickListener.
	 */
	Bundle requestParams = new Bundle();

	public CakeListFragment(Context context) {
		super(context);

	}

	@Override
	public View createView() {
		View view = View.inflate(context, R.layout.news_center_frame, null);
		loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_page_content);
		retryLayout = (LinearLayout) view.findViewById(R.id.anew_to_load_page);
		listView = (MyListView) view.findViewById(R.id.lv2);
		emptyLayout = (RelativeLayout) view.findViewById(R.id.empty_page);
		errorText = (TextView) view.findViewById(R.id.anew_to_load_tv);
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
		retryLayout.setOnTouchListener(this);
		loadingFooter = mInflater.inflate(R.layout.base_footer_load_loading_process, null);
		listView.setOnItemClickListener(new ItemClickListener());
		// A fresh list and page 1 on every createView, so a rebuilt view starts again from the
		// first page.
		cakeItems = new ArrayList<cackeItemData>();
		page = 1;
		adapter = new CakeItemAdapter(cakeItems, context);

		return view;
	}

	@Override
	public void initData() {
		// The footer goes in before setAdapter below, which ListView requires on older platform
		// versions; removeFooterView leaves the list unchanged if this footer is not in it.
		if(!footerAdded){
			if ( listView.getFooterViewsCount() > 0)
				listView.removeFooterView(loadingFooter);
			
			listView.addFooterView(loadingFooter);
			loadingFooter.setVisibility(View.INVISIBLE);
			footerAdded = true;
		}
		
		listView.setAdapter(adapter);
		// 请求，更新数据
		showLoading();
		requestData();
		listView.setOnScrollListener(this);
		// Pull to refresh sends no request: the task waits one second on a background thread, then
		// redraws the current items and resets the list's refresh state.
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onRefresh() {
				new AsyncTask() {//采用异步加载的方法处理下拉刷新
					
				    @SuppressWarnings("unchecked")
					@Override
				    protected Object doInBackground(Object... params) {
				    	return refreshInBackground((Void[])params);//后台处理下拉刷新的数据
				    }
	 
				    protected Void refreshInBackground(Void... params) {
				        // Fake some data fetching.
				        try {
				            Thread.sleep(1000);
				        } catch (Exception e) {
				            e.printStackTrace();
				        }	 
				        return null;
				    }
				   
				    @Override
				    protected void onPostExecute(Object result) {
				    	onRefreshFinished((Void)result);//下拉刷新结束时进行通知
				    }
				 
				    protected void onRefreshFinished(Void result) {
				    	adapter.notifyDataSetChanged();	
				    	
				        // This method will be invoked after the refreshing task is finished.
				        listView.reset();	//重置控件状态
				    }
				}.execute(new Void[] { null, null, null });
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page loads only when scrolling stops with the row just past the data on screen
		// and no request pending. With 10 items, firstVisibleItem 5 and 6 visible rows,
		// lastVisibleItem is 10, which matches.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleItem == adapter.getCount() && !loading) {
			loadingFooter.setVisibility(View.VISIBLE);
			loadNextPage();// 请求分页数据，给list插入分页数据
			adapter.notifyDataSetChanged();// 更新数据
			
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		int total = totalItemCount - 1;
		if (totalCount == 0)
			return;
		// Row count minus one, capped at totalCount; once it equals totalCount the end is
		// announced one time. With totalCount 20 and 21 rows, total is 20 and showNoMoreData runs.
		total = total > totalCount ? (int) totalCount : total;
		if(total == totalCount && !noMoreData)
			showNoMoreData();
	}

	private void showNoMoreData() {
		// Removing the footer and clearing footerAdded lets the next initData add it again.
		listView.removeFooterView(loadingFooter);
		footerAdded = false;
		Toast.makeText(context, "数据全部加载完成，没有更多数据！", Toast.LENGTH_SHORT).show();
		noMoreData = true;
	}

	private void loadNextPage() {
		// page moves first so that requestData sends the new number; the failure callbacks move it
		// back.
		page++;
		requestData();
	}
	
	private void requestData() {
		loading = true;
		if(BrandFragment.filterIds == null)
			BrandFragment.filterIds = "";
		// The Bundle from AppPrefs is what gets sent; requestParams only mirrors the same keys for
		// the click record.
		Bundle params = AppPrefs.getInstance(context).buildRequestParams();
		params.putString("page", page + "");
		requestParams.putString("page", page + "");
		params.putString("keyword", BrandFragment.searchKeyword == null ? ""
				: BrandFragment.searchKeyword);
		requestParams.putString("keyword", BrandFragment.searchKeyword == null ? ""
				: BrandFragment.searchKeyword);
		params.putString("brand_id", BrandFragment.brandId == null ? ""
				: BrandFragment.brandId);
		requestParams.putString("brand_id", BrandFragment.brandId == null ? ""
				: BrandFragment.brandId);
		params.putString("tag_ids", BrandFragment.filterIds == null ? ""
				: BrandFragment.filterIds);
		requestParams.putString("tag_ids", BrandFragment.filterIds == null ? ""
				: BrandFragment.filterIds);
		params.putString("sort", "buy_count");
		requestParams.putString("sort", "buy_count");
		params.putString("flag", "1");
		requestParams.putString("flag", "1");
		params.putString("search_type", BrandFragment.cachedSelectionA);
		requestParams.putString("search_type", BrandFragment.cachedSelectionA);
		params.putString("cat_id", BrandFragment.catId);
		requestParams.putString("cat_id", BrandFragment.catId);
		params.putString("search_tag", BrandFragment.cachedSelectionB);
		requestParams.putString("search_tag", BrandFragment.cachedSelectionB);
		requestParams.putString("user_id", AppPrefs.getInstance(context).getUid());

		ApiClient2.getInstance(context).invoke("product.sweet_cake", params, new ApiInvokeListener() {

			@Override
			public void onException(String api, Exception error) {
				loading = false;
				if (error instanceof JSONException) {
					errorText.setText(R.string.ui_e_msg_json);
				} else if (error instanceof ApiNetException) {
					errorText.setText("当前网络无法连接");
				} else {
					errorText.setText("网络不给力，加载失败");
				}
				showError();
				// Undo the raise from loadNextPage or a retry tap, keeping page at least 1. If
				// page 3 fails, page returns to 2, and the retry tap raises it to 3 again.
				if (page > 1)
					page--;
				Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(error));
			}

			@Override
			public void onComplete(String api, JSONObject data) {
				loading = false;
				// The JSON object is turned back into text, because handleResult parses a string
				// through JsonParser.
				handleResult(data.toString());
			}

			@Override
			public void onProgressUpdate(String api, String action, int progress) {

			}

			@Override
			public void onApiError(String api, ApiError2 error) {
				loading = false;
				Toast.makeText(context, error.getCode() + ":" + error.getMessage(), Toast.LENGTH_SHORT).show();
				if (page > 1)
					page--;
				showError();
			}
		});
	}

	protected void handleResult(String result) {
		cakeListData cake = cakeListData.parser((ApiResponse) JsonParser.parse(result));
	
		// Only status 0 changes the list or the visible view; any other status leaves both as they
		// are.
		if (cake.status == 0l) {
			if (cake.listData != null) {
				hasLoaded = true;
				cakeItems.addAll(cake.listData);
				adapter.notifyDataSetChanged();
				showList();
			} else {
				// A null list after at least one loaded page means the end was reached; with
				// nothing loaded yet, the empty view is shown instead.
				if(hasLoaded)
					showNoMoreData();
				else
					showEmpty();
			}
		}
		// totalCount is updated for every response, whatever its status.
		totalCount = cake.total; // 刷新总条数，作为判断加载更多数据的参考
		BrandFragment.salesLoaded = true;
	}

	@Override
	@SuppressLint("Recycle")
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for ACTION_DOWN keeps the following MOVE and UP events coming to this
		// view.
		boolean ret = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A copy is kept because the system reuses the event object after this call returns.
			downEvent = MotionEvent.obtain(event);
			downX = downEvent.getX();
			downY = downEvent.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float xDiff = Math.abs(event.getX() - downX);
			float yDiff = Math.abs(event.getY() - downY);
			// More than 10 pixels on either axis at a small angle counts as a swipe and is passed
			// on.
			if ((yDiff > 10 || xDiff > 10) && CommonUtils.isSmallAngle(xDiff, yDiff)) {//小角度滑动不处理
				ret = false;
				break;
			}
			// 未判定为滑动时等待抬起
			break;
		case MotionEvent.ACTION_UP:
			xDiff = Math.abs(event.getX() - downX);
			yDiff = Math.abs(event.getY() - downY);
			// An UP within 10 pixels of the DOWN on both axes is a tap on the retry view.
			if ((yDiff > 10 || xDiff > 10)) {
				ret = false;//视为滑动，不处理
			} else{
				//视为点击，重新加载
				if (!cakeItems.isEmpty())
					page++;

				// page was lowered on failure; when items are already shown it is raised again so
				// the failed page is retried, while an empty list retries page 1.
				showLoading();
				requestData();
			}
			
			break;
		default:
			ret = false;
		}
		return ret;
	}

	/**
	 * showList, showError, showLoading and showEmpty each leave exactly one of list, loading,
	 * retry and empty views visible.
	 */
	public void showList() {
		loadingLayout.setVisibility(View.GONE);
		retryLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
	}

	public void showError() {
		loadingLayout.setVisibility(View.GONE);
		retryLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
	}

	public void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		retryLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
	}

	public void showEmpty() {
		emptyLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		retryLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		// Unlike the other show methods, this one also hides the loading footer.
		loadingFooter.setVisibility(View.GONE);
	}
	
	/**
	 * Opens the clicked cake, then records a search_product_list event that carries the current
	 * query.
	 */
	private class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				Object obj = adapter.getItem(position);
				if (obj instanceof cackeItemData) {
					cackeItemData data = (cackeItemData) obj;
					// An item with cat_id 4 opens a coupon purchase built from its fields, with
					// exchange_coupon_ids as the id; every other item opens product details.
					if ("4".equals(data.cat_id)) {
						CouponItemData mdata = new CouponItemData();
						mdata.id = data.exchange_coupon_ids;
						mdata.name = data.title;
						mdata.description = data.description;
						mdata.image_path = data.image_path;
						mdata.market_price = data.market_price;
						mdata.price = data.price;
						CommFragmentActivityOld.startCouponBuys(context, mdata , 1);
						
					} else {
						com.syvenex.productInfo.ProductInfoActivity.launch(context, data.id, data.title, "蛋糕");
					}
					
					// The UnsupportedEncodingException caught below cannot occur for UTF-8, which
					// every Java platform supports; if it did, no record would be added.
					try {
						StringBuilder sb = new StringBuilder();
						 
						if(requestParams != null){
							int n =0;
							// Builds key=value pairs joined by &, with values URL-encoded as
							// UTF-8; a null or empty value gives a bare key=, as in
							// page=2&keyword=.
							for (String key: requestParams.keySet()){
								if(n > 0)
									sb.append("&");
								sb.append(key).append("=");
								 String value = requestParams.getString(key);
							 Log.d("tpk", key + "=" + requestParams.getString(key));
							 if (!TextUtils.isEmpty(value)) {
					                sb.append(URLEncoder.encode(requestParams.getString(key), "UTF-8"));
					            } else {
					            	sb.append("");
					            }
							 n++;
								
							}
						}
						HashMap<String, String> orderNode = new HashMap<String, String>();
						orderNode.put("event_id", "search_product_list");
						orderNode.put("event_params", sb.toString());
						orderNode.put("um_title", data.title);
						// Time in whole seconds.
						orderNode.put("timestamp", (System.currentTimeMillis() / 1000)+"");
						
						AppPrefs.addRecord(orderNode);
					} catch (UnsupportedEncodingException e) {
					}
				}
		}
		
	}
}
