/*
 * Shows the member's brand coupons in a pull-to-refresh list and lets a tapped row open that
 * coupon's usage page. loadCoupons sends one member.coupons request at a time, guarded by the
 * loading flag, and the reply comes back to this fragment through the ApiInvokeListener callbacks.
 * onComplete refills the shared coupons list from the parsed MemberData and notifies
 * BrandCouponAdapter, which reads that same list. onException and onApiError clear the flag and
 * show error text or a login prompt instead. onResume empties the list before reloading, so each
 * return to the screen starts from a blank list.
 */
package com.syvenex.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.mobilesecuritysdk.a.f;
import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.adapter.BaseListAdapter;
import com.syvenex.common.CommFragmentActivityOld;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.ui.common.CommonPageView;
import com.ralririo.ui.map.MapActivity;
import com.fenvatix.app.baseFragment.MyFragment;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for the dialog, clicks, list items, API replies and pull
 * gestures, so every callback below works on the fields of this one instance.
 */
public class MemberBrandFragment extends MyFragment implements
		DialogInterface.OnClickListener, View.OnClickListener,
		AdapterView.OnItemClickListener, ApiInvokeListener,
		PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private AppPrefs session;
	private ApiClient2 apiClient;
	private CommonPageView contentView;
	private View rootView;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private BrandCouponAdapter adapter;
	/**
	 * The same list instance is handed to the adapter in onCreateView and is cleared and refilled
	 * in place rather than replaced, so the adapter always sees the current rows.
	 */
	private List<MemberData.Memberdata> coupons;
	private View emptyView;
	private ImageView emptyImage;
	private TextView emptyText;
	private TextView errorText;

	private MyFragmentActivity activity;
	// 图片显示配置
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.defaultplace)
			.showImageForEmptyUri(R.drawable.defaultplace)
			.showImageOnFail(R.drawable.defaultplace).cacheInMemory().cacheOnDisc()
			.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(5))
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * True while a member.coupons request is pending; loadCoupons sends nothing while it is set,
	 * and each of the three reply callbacks resets it.
	 */
	private boolean loading = false;

	public static MemberBrandFragment newInstance() {
		MemberBrandFragment fragment = new MemberBrandFragment();
		return fragment;
	}

	public MemberBrandFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity must be a MyFragmentActivity or this cast throws; the adapter,
		// toasts and navigation all go through it.
		activity = (MyFragmentActivity) getActivity();
		session = AppPrefs.getInstance(getActivity());
		apiClient = ApiClient2.getInstance(getActivity());
		// The first request starts before any view exists; the loading flag keeps the reload in
		// onResume from sending a second request while this one is pending.
		loadCoupons();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = CommonPageView.create(getActivity(), inflater, container);
		contentView.setContentLayout(R.layout.member_brand_page);
		contentView.hideTitleBar();
		rootView = contentView.getContentView();
		refreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.collect_listviw);
		emptyView = rootView.findViewById(R.id.collect_rl);
		emptyImage = (ImageView) rootView.findViewById(R.id.collect_iv);
		emptyText = (TextView) rootView.findViewById(R.id.collect_tv);
		errorText = (TextView) rootView.findViewById(R.id.anew_to_load_tv);
		listView = refreshListView.getRefreshableView();
		// Each new view gets a fresh list, and the adapter below is bound to it, so replies fill
		// the list that belongs to the current view.
		coupons = new ArrayList<MemberData.Memberdata>();
		// Only pulling from the top is enabled, which is why onPullUpToRefresh and
		// onLastItemVisible have nothing to do and the list is a single page.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnLastItemVisibleListener(this);
		refreshListView.setOnRefreshListener(this);
		// The page's retry listener is this fragment, so retry clicks arrive at onClick.
		contentView.setRetryListener(this);
		rootView.findViewById(R.id.go_stroll).setOnClickListener(this);
		listView.setOnItemClickListener(this);
		adapter = new BrandCouponAdapter(coupons, activity);
		listView.setAdapter(adapter);
		return contentView.getRootView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Emptying the list and notifying first makes the old rows disappear while the new request
		// runs.
		coupons.clear();
		adapter.notifyDataSetChanged();
		reload();
	}

	/**
	 * 加载数据
	 */
	public void reload() {
		loadCoupons();
	}

	/**
	 * 请求会员优惠券数据
	 */
	private void loadCoupons() {
		// Example: a pull-down while the onResume request is still pending finds loading true and
		// sends nothing; the pending reply still fills the list.
		if (!loading) {
			loading = true;
			Bundle params = session.buildRequestParams();
			params.putString("type", "1");
			apiClient.invoke("member.coupons", params, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_error_main:
			// 加载数据
			loadCoupons();
			break;
		// Opens the coupon purchase page with 1; the top-up button in MemberRemainingFragment
		// calls the same method with 0.
		case R.id.go_stroll:
			// 这里进行跳转操作
			CommFragmentActivityOld.startCouponInfo(activity, 1);
			/**
			 *  友盟统计
			 * 钱包-品牌优惠券-”购买品牌代金券“
			 * **/
			MobclickAgent.a(getActivity(),"click_wallet_brand_buy");
			break;
		}
	}

	@Override
	public void onLastItemVisible() {

	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 加载数据
		loadCoupons();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

	@Override
	public void onComplete(String api, JSONObject result) {
		// Clearing before adding makes a refresh replace the earlier coupons instead of appending
		// to them.
		coupons.clear();
		loading = false;
		Gson gson = new Gson();
		// Gson maps the whole JSON reply onto MemberData, whose coupons list supplies the rows.
		MemberData picturedata = gson.fromJson(result.toString(),
				MemberData.class);
		refreshListView.k();
		// With no coupons the empty view is shown with a purchase hint and image; otherwise it is
		// hidden and the rows take its place.
		if (picturedata.coupons.size() != 0) {
			coupons.addAll(picturedata.coupons);
			emptyView.setVisibility(View.GONE);
		} else {
			emptyText.setText("暂无品牌代金券,快去购买,有优惠哦!");
			emptyImage.setBackgroundResource(R.drawable.binding_null);
			emptyView.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
		// Called on both branches, so an earlier error page gives way to either the list or the
		// empty view.
		contentView.showContent();
	}

	@Override
	public void onProgressUpdate(String api, String url, int percentage) {

	}

	@Override
	public void onException(String api, Exception ex) {
		loading = false;
		refreshListView.k();
		// The message is chosen by exception type: parse failures, ApiNetException network
		// failures and anything else each get their own text.
		if (ex instanceof JSONException) {
			errorText.setText(R.string.ui_e_msg_json);
		} else if (ex instanceof ApiNetException) {
			errorText.setText("当前网络无法连接");
		} else {
			errorText.setText("网络不给力，加载失败");
		}
		// The reload page becomes the list's empty view, so it appears only while the list has no
		// rows; coupons kept from an earlier successful load stay visible.
		listView.setEmptyView(rootView.findViewById(R.id.anew_to_load_page));
		Log.e("com.syvenex.member.MemberBrandFragment", f.a(ex));
		Log.e("com.syvenex.member.MemberBrandFragment", String.valueOf(ex.getLocalizedMessage()));
	}

	@Override
	public void onApiError(String api, ApiError2 error) {
		loading = false;
		refreshListView.k();
		// Only codes 107 and 108 get the login dialog and toast; every other code is only logged
		// below.
		switch (error.getCode()) {
		case 107:
		case 108:
			contentView.showError((CharSequence) error.getMessage());
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("温馨提醒");
			builder.setMessage("您还没有登录，请先登录！");
			// Both buttons call onClick(DialogInterface, int), which does nothing, so either
			// button only closes the dialog.
			builder.setPositiveButton(R.string.ui_common_confirm, this);
			builder.setNegativeButton(R.string.ui_common_cancel, this);
			// Not cancelable, so the dialog can be closed only through one of its two buttons.
			builder.setCancelable(false);
			builder.create().show();
			activity.showToast(error.getMessage());
			break;
		}
		Log.e("com.syvenex.member.MemberBrandFragment", error.getCode() + "，" + error.getMessage());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		view.setBackgroundResource(R.color.fh_fffcf7_color);
		// The list position is one more than the adapter index, so tapping position 1 reads coupon
		// 0.
		Object item = adapter.getItem(position - 1);
		if (item instanceof MemberData.Memberdata) {
			MemberData.Memberdata memberdata = (MemberData.Memberdata) item;
			// The usage page opens for three pairs of (is_expired, status): (0, "0"), (1, "1") and
			// (0, "1"); an expired coupon with status "0", or any coupon with status "2", does
			// nothing.
			if (memberdata.is_expired == 0 && "0".equals(memberdata.status)) {
				openCoupon(memberdata);
			} else if (1== memberdata.is_expired && "1".equals(memberdata.status)) {
				openCoupon(memberdata);
			} else if (memberdata.is_expired == 0 && "1".equals(memberdata.status)) {
				openCoupon(memberdata);
			} 
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	/**
	 * 品牌代金券
	 * 
	 */
	public class BrandCouponAdapter extends
			BaseListAdapter<MemberData.Memberdata, ListView> {
		/**
		 * Field initializers run after super(), so this reads the list the base constructor
		 * stored, which is the coupons list passed in.
		 */
		private final List<MemberData.Memberdata> dataList = list;

		public BrandCouponAdapter(List<MemberData.Memberdata> dataList,
				Context context) {
			super(context, dataList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CouponViewHolder holder;
			// Rows are inflated once and their views cached in a CouponViewHolder tag; recycled
			// rows reuse the cached views.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.member_brand_item, null);
				holder = new CouponViewHolder();
				holder.states = (TextView) convertView
						.findViewById(R.id.coupon_states);
				holder.group = convertView.findViewById(R.id.coupon_group);
				holder.image = (ImageView) convertView
						.findViewById(R.id.coupon_img);
				holder.name = (TextView) convertView
						.findViewById(R.id.coupon_name);
				holder.rule = (TextView) convertView.findViewById(R.id.member_brand_rule);
				holder.validTime = (TextView) convertView
						.findViewById(R.id.valid_time);
				convertView.setTag(holder);
			} else {
				holder = (CouponViewHolder) convertView.getTag();
			}
			holder.states.setVisibility(View.GONE);//过期和是否使用状态在此隐藏
			holder.name.setText(dataList.get(position).coupon_name);//设置名称
			holder.rule.setVisibility(View.GONE);
			
			// Expiry wins over status, so an expired coupon shows 已过期 even if used. Otherwise the
			// date range is set first and then overwritten for status "1" or "2", so only other
			// statuses such as "0" keep the dates.
			if (1 == dataList.get(position).is_expired) {//如果状态为过期
				holder.validTime.setText("已过期");//设置时间为过期
			}else{
				//设置有效期
				String args = context.getString(R.string.member_coupon_valid_value);
				// The resource string supplies the format, and valid_from and valid_to fill its
				// two placeholders in that order.
				args = String.format(args, dataList.get(position).valid_from,dataList.get(position).valid_to);
				holder.validTime.setText(args);
				if ("1".equals(dataList.get(position).status)) {//如果已使用
					holder.validTime.setText("已使用");
				}else if("2".equals(dataList.get(position).status)){//如果在赠送中
					holder.validTime.setText("赠送中");
				}
			}

			// A null path is still passed to the loader so a recycled row's old image is replaced
			// by the placeholder configured in imageOptions.
			if (dataList.get(position).image_path != null) {
				ImageLoader.getInstance().displayImage(
						dataList.get(position).image_path,
						holder.image, imageOptions);//图片加载
			} else {
				ImageLoader.getInstance().displayImage(null, holder.image, imageOptions);
			}
			return convertView;
		}
	}

	public class CouponViewHolder {
		public TextView states;
		public View group;
		public ImageView image;
		public TextView name;
		public TextView rule;
		public TextView validTime;
	}

	@Override
	public void onReleaseSource() {

	}

	/**
	 * 跳转到券的使用说明页面
	 */
	public void openCoupon(MemberData.Memberdata memberdata){
		// MapActivity is opened with the coupon id, a fixed page title and the coupon type in one
		// Bundle of extras.
		Intent intent = new Intent(activity, MapActivity.class);
		Bundle data = new Bundle();
		data.putString("needid", memberdata.id);
		data.putString("checktype", "品牌代金券使用说明");
		data.putString("type",memberdata.type );

		intent.putExtras(data);
		activity.startActivity(intent);
	}
	
}
