/*
 * Lists the user's saved products (order_type 8801) or saved topics (8802) in a pull-to-refresh
 * list. requestData sends a paged like.lst call, and onComplete, onException or onApiError receive
 * the result, clear the loading flags and update the rows, the empty view or the error text. Page
 * 1 is requested on create, on resume and on pull-down, and reaching the last row loads the next
 * page while the last response reported one. A not-logged-in error opens a dialog that leads to
 * login and reloads once the stored token changes.
 */
package com.syvenex.product;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.DeviceInfo;
import com.privino.cake.R;
import com.syvenex.adapter.BaseListAdapter;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.product.cackeItemData;
import com.ralririo.product.cakeListData;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.common.CommWebFragment;
import com.ralririo.ui.common.CommonPageView;
import com.ralririo.ui.login.LoginActivity;
import com.ralririo.ui.main.MainActivity;
import com.ralririo.utils.AsyncImageLoader;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonParser;
import com.syvenex.productInfo.ProductInfoActivity;
import com.fenvatix.ui.MyView.MyImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeProductListFragment extends BaseFragment implements
DialogInterface.OnClickListener,SharedPreferences.OnSharedPreferenceChangeListener,
View.OnClickListener,AdapterView.OnItemClickListener,ApiInvokeListener,
PullToRefreshBase.OnLastItemVisibleListener,PullToRefreshBase.OnRefreshListener2<ListView>{

	private static final String TAG = LikeProductListFragment.class.getSimpleName();
	private View rootView;
	private View footerView;
	// 自定义Activity
	private BaseActivity baseActivity;
	// 网络库
	private AppPrefs requestParams;
	private ApiClient2 apiClient;
	// 页面布局
	private CommonPageView pageLayout;
	// Product LV
	private PullToRefreshListView refreshListView;
	private ListView innerListView;
	private ProductAdapter adapter;
	// Product
	private cakeListData listResult;
	private List<cackeItemData> products;
	private View emptyView;
	private ImageView emptyIcon;
	private TextView emptyText;
	private int screenWidth;
	private boolean isEmptySubject;
	private TextView errorText;
	/**
	 * Rows show the default placeholder while loading, for an empty URI and on failure, with
	 * corners rounded by 5 and images cached in memory and on disk in RGB_565.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.defaultplace)
	.showImageForEmptyUri(R.drawable.defaultplace)
	.showImageOnFail(R.drawable.defaultplace)
	.cacheInMemory().cacheOnDisc().displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(5))
	.bitmapConfig(Bitmap.Config.RGB_565).build();

	// 页面参数
	private int orderType = 0;
	/**
	 * 1-based page number sent with each request; loadMore increments it and a failed load-more
	 * steps it back.
	 */
	private int page = 1;

	// 请求状态
	private boolean loading = false;
	/**
	 * loading blocks any new request while one is in flight; loadingMore also marks that the
	 * footer view is attached and the page was advanced.
	 */
	private boolean loadingMore = false;

	public static LikeProductListFragment newInstance(int orderType){
		LikeProductListFragment fragment = new LikeProductListFragment();
		Bundle args = new Bundle();
		args.putInt("order_type", orderType);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// baseActivity stays null for other hosts, and onCreate and the adapter rows use it
		// without a check, so the host must be a BaseActivity.
		if (activity instanceof BaseActivity) {
			this.baseActivity = (BaseActivity) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestParams = AppPrefs.getInstance(getActivity());
		apiClient = ApiClient2.getInstance(getActivity());
		// getArguments() must be non-null here, which holds when the fragment comes from
		// newInstance.
		orderType = getArguments().getInt("order_type");
		DisplayMetrics metric = new DisplayMetrics();
		baseActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		// Requests page 1 already; onResume also asks for page 1, and that request is skipped if
		// this one is still pending.
		requestData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		pageLayout = CommonPageView.create(getActivity(), inflater, container);
		pageLayout.setContentLayout(R.layout.fragment_product_list_like);
		pageLayout.hideTitleBar();
		rootView = pageLayout.getContentView();
		footerView = inflater.inflate(R.layout.base_footer_load_loading_process, null);
		refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.collect_listviw);
		emptyView = rootView.findViewById(R.id.collect_rl);
		emptyIcon = (ImageView) rootView.findViewById(R.id.collect_iv);
		emptyText = (TextView) rootView.findViewById(R.id.collect_tv);
		errorText = (TextView) rootView.findViewById(R.id.anew_to_load_tv);
		innerListView = refreshListView.getRefreshableView();
		// products
		products = new ArrayList<cackeItemData>();
		// 刷新监听器
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnLastItemVisibleListener(this);
		refreshListView.setOnRefreshListener(this);
		// pageLayout监听器
		pageLayout.setRetryListener(this);
		rootView.findViewById(R.id.go_stroll).setOnClickListener(this);
		// 点击监听器
		innerListView.setOnItemClickListener(this);
		// 适配器
		if(orderType!=8801){
			adapter = new ProductAdapter(products,baseActivity,8802);
		}else{
			adapter = new ProductAdapter(products,baseActivity,8801);
		}
		innerListView.setAdapter(adapter);

		return pageLayout.getRootView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The rows are emptied before the reload because onComplete appends page 1 results rather
		// than swapping them in.
		products.clear();
		adapter.notifyDataSetChanged();
		refresh();
	}

	/**
	 * Resets only the page number; unlike onResume and onPullDownToRefresh it keeps the current
	 * rows, which the page 1 response then appends to.
	 */
	public void refresh() {
		page = 1;
		requestData();
	}

	private void loadMore() {
		// Skipped while any request is pending, so the page cannot advance twice. The footer added
		// here is removed in onComplete for pages above 1 or in the error callbacks.
		if (!loadingMore && !loading) {
			loadingMore = true;
			page = page + 1;
			innerListView.addFooterView(footerView);
			requestData();
		}
	}

	/**
	 * 请求收藏列表
	 */
	private void requestData() {
		// Requests never overlap: while one is pending the call returns without sending, and only
		// onComplete, onException or onApiError clear the flag.
		if (!loading) {
			loading = true;
			Bundle params = requestParams.buildRequestParams();
			params.putString("page", page + "");
			// 8801 sends type 1 and 8802 sends type 2; any other orderType sends no type
			// parameter.
			if(orderType==8801){
				params.putString("type", "1");
			}else if(orderType==8802){
				params.putString("type", "2");
			}
			apiClient.invoke("like.lst", params, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry view of the error page, routed here through setRetryListener; it reloads the
		// current page number.
		case R.id.lay_error_main:
			requestData();
			break;
		case R.id.go_stroll:
			MainActivity.launch(getActivity());
			// The event name follows isEmptySubject, which only an empty page 1 response sets.
			if(!isEmptySubject){
				MobclickAgent.a(getActivity(), "click_collectables_gone");
			}else{
				MobclickAgent.a(getActivity(), "click_collectables_look");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onLastItemVisible() {
		// With no response yet there is no next_page flag to check, so nothing happens.
		if (listResult == null) {
			return;
		}
		if (listResult.next_page) {
			loadMore();
		} else {
			baseActivity.showToast("没有更多数据了...");
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clears the rows before the reload so the page 1 response does not append to old data.
		page = 1;
		products.clear();
		requestData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onComplete(String api, JSONObject result) {
		loading = false;
		loadingMore = false;
		// Pages above 1 came from loadMore, so the footer it attached is taken off and the new
		// rows are appended to the ones already shown.
		if (page > 1) {
			innerListView.removeFooterView(footerView);
		}
		if (page > 1) {
			listResult = cakeListData.parser((ApiResponse) JsonParser.parse(result.toString()));
			// Example: with orderType 8802 and page 3, the response's listSubject is appended; a
			// null list leaves the rows unchanged.
			ArrayList<cackeItemData> listData = orderType == 8801 ? listResult.listData : listResult.listSubject;
			if (listData != null) {
				products.addAll(listData);
			}
		} else {
			refreshListView.k();
			listResult = cakeListData.parser((ApiResponse) JsonParser.parse(result.toString()));
			ArrayList<cackeItemData> listData = listResult.listData;
			ArrayList<cackeItemData> listSubject = listResult.listSubject;
			// A null list shows the empty view with the tab's message and icon and sets
			// isEmptySubject for the go_stroll click. A present but empty list hides the empty
			// view instead.
			if(orderType==8801){
				if(listData != null){
					products.addAll(listData);
					emptyView.setVisibility(View.GONE);
				}else{
					isEmptySubject = false;
					emptyText.setText("还没有喜欢的商品哦!");
					emptyIcon.setBackgroundResource(R.drawable.commodity_null);
					emptyView.setVisibility(View.VISIBLE);
				}
			}else{
				if(listSubject != null){
					products.addAll(listSubject);
					emptyView.setVisibility(View.GONE);
				}else{
					isEmptySubject = true;
					emptyText.setText("你喜欢的专题都会在这里,快去收藏吧!");
					emptyIcon.setBackgroundResource(R.drawable.subject_null);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		}

		adapter.notifyDataSetChanged();
		pageLayout.showContent();
	}

	@Override
	public void onProgressUpdate(String api, String steps, int bytes) {
	}

	@Override
	public void onException(String api, Exception e) {
		// A failed load-more undoes its page increment so the next attempt asks for the same page.
		// For example, a failed page 3 leaves page at 2, and the next loadMore requests 3 again.
		if (loadingMore) {
			innerListView.removeFooterView(footerView);
			page = page - 1;
		}
		loading = false;
		loadingMore = false;
		refreshListView.k();

		// The message picks from three cases: JSON parse failure, network exception and anything
		// else. The error page becomes the list's empty view, so it shows only while the adapter
		// has no rows.
		if (e instanceof JSONException) {
			errorText.setText(R.string.ui_e_msg_json);
		}else if(e instanceof ApiNetException){
			errorText.setText("当前网络无法连接");
		} else {
			errorText.setText("网络不给力，加载失败");
		}
		innerListView.setEmptyView(rootView.findViewById(R.id.anew_to_load_page));
		Log.e(TAG, com.alipay.mobilesecuritysdk.a.f.a(e));
		Log.e(TAG, String.valueOf(e.getLocalizedMessage()));

	}

	@Override
	public void onApiError(String api, ApiError2 error) {
		// Same rollback of page and flags as in onException.
		if (loadingMore) {
			innerListView.removeFooterView(footerView);
			page = page - 1;
		}
		loading = false;
		loadingMore = false;
		refreshListView.k();
		switch (error.getCode()) {
		// Codes 107 and 108 are treated as not logged in: the error is shown, a non-cancelable
		// dialog asks to log in, and a toast repeats the message. Other codes are only logged.
		case 107:
		case 108:
			pageLayout.showError(error.getMessage());
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("温馨提醒");
			builder.setMessage("您还没有登录，请先登录！");
			builder.setPositiveButton(R.string.ui_common_confirm, this);
			builder.setNegativeButton(R.string.ui_common_cancel, this);
			builder.setCancelable(false);
			builder.create().show();
			baseActivity.showToast(error.getMessage());
			break;
		}
		Log.e(TAG, error.getCode() + "，" + error.getMessage());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if(orderType==8801){	//商品
			// The clicked position is shifted down by one before the adapter lookup; items that
			// are not cackeItemData are ignored.
			Object obj = adapter.getItem(position - 1);
			if (obj instanceof cackeItemData) {
				cackeItemData data = (cackeItemData) obj;
				ProductInfoActivity.launch(baseActivity, data.id, data.title, "蛋糕");
				HashMap<String, String> map = new HashMap<String, String>();	//友盟数据统计
				map.put("product_name", data.title);
				map.put("product_id", data.id);
				MobclickAgent.a(getActivity(), "click_collectables_item_products", map);
			}
		}else{	//专题
			Object obj = adapter.getItem(position - 1);
			if (obj instanceof cackeItemData) {
				cackeItemData data = (cackeItemData) obj;
				AppPrefs config = AppPrefs.getInstance(getActivity());
				Bundle params = config.buildRequestParams();
				params.putString("topic_id", data.id);
				params.putString("show_bar", "1");
				// Topics open as a web page: the common request params plus topic_id and
				// show_bar=1 are built into an apph5/topic URL on the current environment's base
				// URL and shown in CommWebFragment.
				String url = DeviceInfo.buildPageUrl(
						apiClient.getEnv().getBaseUrl(), "apph5", "topic", params);
				CommWebFragment fragment = CommWebFragment.newInstance(url,
						data.title, "TopicInfo",false);
				CommFragmentActivity.start(getActivity(), fragment);
				HashMap<String, String> map = new HashMap<String, String>();	//友盟数据统计
				map.put("topic_name", data.title);
				map.put("topic_id", data.id);
				MobclickAgent.a(getActivity(), "click_collectables_item_topics",map);
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case AlertDialog.BUTTON_POSITIVE:
			// Before login starts, this fragment listens for preference changes, so a new token
			// triggers onSharedPreferenceChanged and a reload.
			requestParams.registerListener(this);
			LoginActivity.launchLogin(getActivity());
			break;
		case AlertDialog.BUTTON_NEGATIVE:
			finish();
			break;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
		// Only the token key matters; the listener removes itself first so the reload happens once
		// per login.
		switch (key) {
		case "token":
			requestParams.unregisterListener(this);
			requestData();
			break;
		}
	}

	/**
	 * One holder type serves both row layouts; only the fields of the layout inflated for that row
	 * are set, and the rest stay null.
	 */
	public class ViewHolder{
		public MyImageView imageView;
		public TextView titleText,brandText,priceText,marketPriceText,countText;
		public ImageView subjectImage;
		public TextView subjectTitle;
	}
	public class ProductAdapter extends BaseListAdapter<cackeItemData, ListView>{
		AsyncImageLoader utils ;
		private int itemType;
		public ProductAdapter(List<cackeItemData> list,Context context,int type) {
			super(context, list);
			utils = AsyncImageLoader.getInstance(context);
			this.itemType = type;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			// Recycled views keep their holder in the tag, so each row view is inflated and
			// searched only once.
			if (convertView == null) {
				if(itemType==8801){
					convertView = View.inflate(baseActivity, R.layout.item_home, null);
					holder = new ViewHolder();
					holder.imageView = (MyImageView) convertView.findViewById(R.id.iv_item_home_img);
					holder.titleText = (TextView) convertView.findViewById(R.id.tv_item_home_pname);
					holder.brandText = (TextView) convertView.findViewById(R.id.tv_item_home_brand);
					holder.priceText = (TextView) convertView.findViewById(R.id.tv_item_home_price);
					holder.marketPriceText = (TextView) convertView.findViewById(R.id.tv_item_price_m);
					holder.countText = (TextView) convertView.findViewById(R.id.tv_item_home_count);
				}
				else{
					convertView = View.inflate(baseActivity, R.layout.item_subject, null);
					holder = new ViewHolder();
					holder.subjectImage = (ImageView) convertView.findViewById(R.id.subject_iv);
					ViewGroup.LayoutParams im_param = holder.subjectImage.getLayoutParams();
					// Topic images are three quarters of half the screen width, in integer steps:
					// 1080 px gives 1080/2=540, 540*3=1620, 1620/4=405 px.
					im_param.height = screenWidth/2*3/4;
					holder.subjectImage.setLayoutParams(im_param);
					holder.subjectTitle = (TextView) convertView.findViewById(R.id.subject_tv);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(itemType==8801){
				holder.titleText.setText(products.get(position).title);
				holder.brandText.setText(products.get(position).brand_name);
				holder.priceText.setText(products.get(position).price);
				holder.marketPriceText.setText(products.get(position).market_price);
				holder.countText.setText(products.get(position).buy_count+"");
				ImageLoader.getInstance().displayImage(products.get(position).image_path, holder.imageView, imageOptions);
			}else{
				holder.subjectTitle.setText(products.get(position).title);
				ImageLoader.getInstance().displayImage(products.get(position).image_path, holder.subjectImage, imageOptions);
			}
			return convertView;
		}
	}
}
