/*
 * Shows a paged list of orders filtered by one status, fetched ten at a time through the
 * "order.lst" call and grown when the last row scrolls into view. Every fetch goes through
 * requestData, which the isLoading flag keeps to one request at a time; the three result callbacks
 * clear the flags, close the progress dialog and end the pull-to-refresh state. The page field is
 * shared: refresh paths reset it to 1, requestNextData raises it, and a failed next-page load
 * lowers it again. A "not logged in" error offers the login screen and then reloads once the
 * stored token changes.
 */
package com.ralririo.ui.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ViewUtils;
import com.syvenex.common.CommFragmentActivityOld;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.order.OrderInfoData;
import com.ralririo.order.OrderInfoListData;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.common.CommonPageView;
import com.ralririo.ui.login.LoginActivity;
import com.ralririo.ui.main.MainActivity;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述：订单列表
 */

public class OrderListFragment extends BaseFragment implements
		DialogInterface.OnClickListener, View.OnClickListener , AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener,
		ApiInvokeListener, PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private static final String TAG = OrderListFragment.class.getSimpleName();

	/**
	 * The four type constants are passed in through newInstance and mapped to a status parameter
	 * in requestData.
	 */
	public static final int ORDER_TYPE_ALL = 8801;    // 所有订单
	public static final int ORDER_TYPE_PAY = 8802;    // 待付款订单
	public static final int ORDER_TYPE_SHIP = 8803;   // 待发货订单
	public static final int ORDER_TYPE_COMMENT = 8804; // 待评论订单

	/**
	 * Sent as page_size on every request, so each page holds at most ten orders.
	 */
	private static final int ORDER_PAGE_SIZE = 10;

	private int mOrderType = 0;
	/**
	 * Page 1 means the response replaces the list; any larger value means it is appended to
	 * mOrderList.
	 */
	private int page = 1; // 默认加载第一页

	/**
	 * True from the moment a request is sent until one of onComplete, onException or onApiError
	 * runs.
	 */
	private boolean isLoading = false;
	/**
	 * Marks a next-page load, so error handlers know to remove the footer and step page back.
	 */
	private boolean isRequestNext = false;
	/**
	 * Set in onCreateView and cleared only on success, so failures show the inline error layout
	 * until a first page has loaded; later failures show only a toast.
	 */
	private boolean isFirstLoad = false; // 是否是第一次加载数据

    private ListView mListView;
	private OrderListAdapter mAdapter;
	private View mFootLoadingView;
	private CommonPageView mRootManager;
	private AppPrefs mAppConfig;
	private ApiClient2 mApiClient;
	private BaseActivity mActivity;
	private View mContentView;

	private View vClickGoBuy;

	/**
	 * Holds every page loaded so far, because onComplete merges later pages into it.
	 */
	private OrderInfoListData mOrderList;

	private PullToRefreshListView prListView;
	private View mNoneView; // 没有结果
	private ProgressDialog pDialog;

	public static OrderListFragment newInstance(int order_type) {
		OrderListFragment fragment = new OrderListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("order_type", order_type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof BaseActivity) {
			this.mActivity = (BaseActivity) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppConfig = AppPrefs.getInstance(getActivity());
		mApiClient = ApiClient2.getInstance(getActivity());
		this.mOrderType = getArguments().getInt("order_type");
		// The first request is sent here, and onCreateView shows the loading screen.
		requestData(); // 请求订单列表数据
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootManager = CommonPageView.create(getActivity(), inflater, container);
		mRootManager.setContentLayout(R.layout.fragment_order_list);
		mRootManager.hideTitleBar();
		mRootManager.setRetryListener(this);
		mContentView = mRootManager.getContentView();

		mFootLoadingView = inflater.inflate(R.layout.base_footer_load_loading_process, null);
		mNoneView = mContentView.findViewById(R.id.lay_order_list_none_g);
		prListView = (PullToRefreshListView) mContentView.findViewById(R.id.lv_order_list_pr);
		mListView = prListView.getRefreshableView();
		vClickGoBuy = mNoneView.findViewById(R.id.lay_order_list_go_buy);

		mAdapter = new OrderListAdapter(this);
		pDialog = new ProgressDialog(getActivity());

        // Only pull-down is enabled; further pages are loaded by onLastItemVisible, not by
        // pull-up.
        prListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        prListView.setOnLastItemVisibleListener(this);
        prListView.setOnRefreshListener(this);

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		mListView.setDividerHeight(ViewUtils.dpToPx(getActivity(), 10.0F));
		mAdapter.setListView(mListView);
		pDialog.setCanceledOnTouchOutside(false);
		vClickGoBuy.setOnClickListener(this);

		mRootManager.showLoading(); // 显示正在加载数据动画
		isFirstLoad = true;
		return mRootManager.getRootView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// When an order has just been paid elsewhere, reload from page 1 and clear the flag so the
		// reload happens only once.
		if (mAppConfig.isOrderPaid()) {
			refreshOrderList();
			mAppConfig.setOrderStatus(0); // 重置订单状态
		}
	}

	public void refreshOrderList() {
		// Resetting to 1 makes onComplete replace the list rather than append to it.
		page = 1;
		pDialog.setMessage("正在刷新订单列表...");
		pDialog.show();
		requestData(); // 请求订单列表数据
	}
	
	/**
	 * @方法描述：请求更多数据
	 */
	private void requestNextData() {
		// Repeated last-item events while a next page is loading are ignored.
		if (!isRequestNext) {
			isRequestNext = true;
			// The page is raised before the request, so a failure must lower it again; both error
			// handlers do this.
			page++;
			mListView.addFooterView(mFootLoadingView);
			requestData(); // 请求订单列表数据
		}
	}
	
	/**
	 * @方法：requestData
	 * @描述：请求订单列表数据
	 */
	private void requestData() {
		// If a request is already in flight this call does nothing, so the caller's page change
		// and loading UI rely on the running request's result.
		if (!isLoading) {
			isLoading = true;
			
			Bundle bundle = mAppConfig.buildRequestParams();
			bundle.putString("page_size", String.valueOf(ORDER_PAGE_SIZE));
			bundle.putString("page", String.valueOf(page));
			// All orders send status "0", awaiting payment "3", awaiting shipment "4" and awaiting
			// comment "5"; any other type sends no status.
			if (mOrderType == ORDER_TYPE_ALL) {
				bundle.putString("status", "0");
			} else if (mOrderType == ORDER_TYPE_PAY) {
				bundle.putString("status", "3");
			} else if (mOrderType == ORDER_TYPE_SHIP) {
				bundle.putString("status", "4");
			} else if (mOrderType == ORDER_TYPE_COMMENT) {
				bundle.putString("status", "5");
			}
			
			bundle.putString("pay_status", "");
			bundle.putString("ship_status", "");

			mApiClient.invoke("order.lst", bundle, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry after the full-page error resends the current page.
		case R.id.lay_error_main: // 网络出错后重试
			requestData();
			mRootManager.showLoading(); // 显示正在加载数据动画
			break;
		case R.id.lay_order_list_go_buy: // 我要去购物
			MainActivity.launch(getActivity());
			finish();
			break;
		}
	}
	
	@Override
	public void onLastItemVisible() {
		// next_page comes from the last parsed response, so the end of the list is reported with a
		// toast rather than an extra request.
		if (mOrderList.next_page) {
			requestNextData();
		} else {
			mActivity.showToast("没有更多数据了...");
		}
	}

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // While a next page is loading, the pull ends at once so page is not reset to 1 under that
        // request.
        if (isRequestNext) {
            prListView.onRefreshComplete();
            return;
        }
        page = 1;
        requestData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
	public void onComplete(String api, JSONObject result) {
		isLoading = false;
		isRequestNext = false;
		isFirstLoad = false;

		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
		// The footer is present only for next-page loads, which are the only case with page above
		// 1.
		if (page > 1) { // 获取更多数据时移除加载视图
			mListView.removeFooterView(mFootLoadingView);
		}
		mRootManager.showContent();

		if (page > 1) { // 加载多页面数据
            // Appends the new page to the orders already held; for example, after page 2 arrives
            // the list holds up to 20 orders.
            mOrderList = OrderInfoListData.parser(mOrderList, (ApiResponse) JsonParser.parse(result.toString()));
		} else {
            prListView.onRefreshComplete();
            mOrderList = OrderInfoListData.parser((ApiResponse) JsonParser.parse(result.toString()));
		}
		
		// A null result or an empty list swaps the list for the "no orders" layout, with wording
		// for the all-orders tab or for the other tabs.
		if (mOrderList == null || mOrderList.listData == null || mOrderList.listData.size() <= 0) {
			prListView.setVisibility(View.GONE); // 隐藏listview
			mNoneView.setVisibility(View.VISIBLE); // 显示无结果布局
			switch (mOrderType) {
			case ORDER_TYPE_ALL:
				((TextView) mNoneView.findViewById(R.id.tv_order_list_none_tips)).setText(R.string.ui_order_list_none_all);
				break;
			default:
				((TextView) mNoneView.findViewById(R.id.tv_order_list_none_tips)).setText(R.string.ui_order_list_none_other);
				break;
			}
		} else {
            prListView.setVisibility(View.VISIBLE);
			mNoneView.setVisibility(View.GONE);
			mAdapter.setData(mOrderList);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onProgressUpdate(String api, String method, int requestProgress) {

	}

	@Override
	public void onException(String api, Exception e) {
		// Rolls back the failed next page; if page 3 fails, page returns to 2 and the next scroll
		// asks for page 3 again.
		if (isRequestNext) {
			mListView.removeFooterView(mFootLoadingView);
			page--;
		}
		isLoading = false;
		isRequestNext = false;

		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
        prListView.onRefreshComplete();

		// The message differs for bad data, no connection and other failures, and whether it
		// appears inline or as a toast depends on isFirstLoad.
		if (e instanceof JSONException) {
			if (isFirstLoad) {
				mRootManager.showContent();
                ((TextView) mContentView.findViewById(R.id.tv_order_list_err)).setText("数据错误" + "\n" + "请下拉刷新重新加载");
                // The error layout becomes the list's empty view, so it shows only while the list
                // has no rows and a pull-down can retry.
                mListView.setEmptyView(mContentView.findViewById(R.id.lay_order_list_err_g));
			} else {
				mActivity.showToast("数据错误");
			}
		} else if (e instanceof ApiNetException) { // 网络异常
			if (isFirstLoad) {
				mRootManager.showContent();
                ((TextView) mContentView.findViewById(R.id.tv_order_list_err)).setText("当前网络无法连接" + "\n" + "请下拉刷新重新加载");
                mListView.setEmptyView(mContentView.findViewById(R.id.lay_order_list_err_g));
			} else {
				mActivity.showToast("无法连接网络，请检查您的网络设置后重试");
			}
		} else {
			if (isFirstLoad) {
				mRootManager.showContent();
                ((TextView) mContentView.findViewById(R.id.tv_order_list_err)).setText("网络不给力，加载失败" + "\n" + "请下拉刷新重新加载");
                mListView.setEmptyView(mContentView.findViewById(R.id.lay_order_list_err_g));
			} else {
				mActivity.showToast("网络不给力，加载失败");
			}
		}
		Log.e(TAG, Log.getStackTraceString(e));
		Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
	}

	@Override
	public void onApiError(String api, ApiError2 e) {
		// Same rollback as in onException, so the failed page is requested again later.
		if (isRequestNext) {
			mListView.removeFooterView(mFootLoadingView);
			page--;
		}
		isLoading = false;
		isRequestNext = false;

		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}

		prListView.onRefreshComplete();

		// Codes 107 and 108 are treated as "not logged in" and lead to the login prompt. Any other
		// code shows the content with a toast and is logged.
		switch (e.getCode()) {
		case 107:
		case 108:
			mRootManager.showError(e.getMessage()); // 提示数据加载失败
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("温馨提醒");
			builder.setMessage("您还没有登录，请先登录！");
			builder.setPositiveButton(R.string.ui_common_confirm, this);
			builder.setNegativeButton(R.string.ui_common_cancel, this);
			builder.setCancelable(false);
			builder.create().show();
			mActivity.showToast(e.getMessage());
			break;
		default:
			mRootManager.showContent();
			mActivity.showToast(e.getMessage());
			break;
		}
		Log.e(TAG, e.getCode() + "，" + e.getMessage());
	}

	public void onApiRequestCancel() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's row id is passed as the order id in string form, with no preloaded order
		// data.
		CommFragmentActivityOld.startOrderInfoPage(getActivity(), (OrderInfoData) null,
				new StringBuilder().append(id).toString());
		
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("order_id", new StringBuilder().append(id).toString());
		MobclickAgent.onEvent(getActivity(), "click_orders_item_info", value);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// The listener is registered before login starts so the token write made by logging in
			// triggers a reload.
			mAppConfig.registerListener(this); // 等待用户登录后刷新页面
			LoginActivity.launchLogin(getActivity());
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			// Declining to log in closes the screen, since the list cannot load without a login.
			finish();
			break;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		switch (key) {
		case "token":
			// Unregistering on the first token change makes the reload run once per login prompt.
			mAppConfig.unregisterListener(this); // 用户登录成功后注销监听
			requestData(); // 请求订单列表数据
			mRootManager.showLoading(); // 显示数据加载动画
			break;
		}
	}
	
}
