/*
 * Shows the member's coupons in a pull-to-refresh list, loaded through ApiClient2 with the
 * "member.coupons" call and type "2". A single loading flag lets one request run at a time;
 * onComplete, onException and onApiError each clear it. A successful response is parsed with Gson
 * into MemberData and replaces the whole list, or shows an empty-state panel. Codes 107 and 108
 * raise a login prompt. Tapping a coupon that is neither expired nor used opens MapActivity with
 * the coupon's details.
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
import com.syvenex.member.MemberData.Memberdata;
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberCouponFragment extends MyFragment implements DialogInterface.OnClickListener, View.OnClickListener,
		AdapterView.OnItemClickListener,ApiInvokeListener,
        PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	public static MemberCouponFragment newInstance() {
		MemberCouponFragment contentFragment = new MemberCouponFragment();
		return contentFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private MyFragmentActivity hostActivity;
	private CommonPageView viewHelper;
	/** 页面root view */
	private View rootView;
	
	private AppPrefs session;
	private ApiClient2 apiClient;
	
	private PullToRefreshListView pullListView;
	private ListView listView ;
	private CouponAdapter couponAdapter;
	private List<Memberdata> coupons; 

	
	
	private View emptyLayout ;
	private ImageView emptyImage;
	private TextView emptyText ;
	private TextView errorText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a MyFragmentActivity, or this cast throws ClassCastException.
		hostActivity = (MyFragmentActivity) getActivity();
		session = AppPrefs.getInstance(getActivity());
		apiClient = ApiClient2.getInstance(getActivity());
		// The first request starts here, before the view exists; while it is pending, the reload
		// from onResume is skipped by the loading flag.
		loadCoupons();
	}

	/**
	 * Set when a request is sent and cleared by every result callback; without it a pull, retry
	 * and resume could send overlapping requests.
	 */
	private boolean loading = false;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		viewHelper = CommonPageView.create(getActivity(), inflater, container);
		viewHelper.setContentLayout(R.layout.member_activity_page);
		viewHelper.hideTitleBar();
	
		rootView = viewHelper.getContentView();
		pullListView = (PullToRefreshListView)rootView.findViewById(R.id.collect_listviw);
		emptyLayout = rootView.findViewById(R.id.collect_rl);
		emptyImage = (ImageView) rootView.findViewById(R.id.collect_iv);
		emptyText = (TextView) rootView.findViewById(R.id.collect_tv);
		errorText = (TextView)rootView.findViewById(R.id.anew_to_load_tv);
		listView = pullListView.getRefreshableView();
		// The adapter is built over this list, and each change to it below is followed by
		// notifyDataSetChanged.
		coupons = new ArrayList<Memberdata>();
		
		// Only pull-down refresh is enabled, so the empty pull-up and last-item callbacks are not
		// part of loading.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullListView.setOnLastItemVisibleListener(this);
		pullListView.setOnRefreshListener(this);
		// The retry view's clicks come to onClick, where lay_error_main triggers another load.
		viewHelper.setRetryListener(this);


		rootView.findViewById(R.id.go_stroll).setOnClickListener(this);

		listView.setOnItemClickListener(this);
		couponAdapter = new CouponAdapter(coupons,hostActivity);
		listView.setAdapter(couponAdapter);
		
		return viewHelper.getRootView();
	}
	@Override
	public void onResume(){
		super.onResume();
		// Empties the displayed list before reloading; if a request is already pending, reload
		// does nothing and that response refills the list.
		coupons.clear();
		couponAdapter.notifyDataSetChanged();
		reload();
	}
	public void reload(){
		loadCoupons();
		
	}
	private void loadCoupons() {
		if (!loading) {
			loading = true;
			Bundle params = session.buildRequestParams();
			params.putString("type", "2");
			apiClient.invoke("member.coupons", params, this);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_error_main:
			loadCoupons();
			break;
		case R.id.go_stroll://到街上逛逛
			CommFragmentActivityOld.startWodeBindPage(hostActivity, 10);
			MobclickAgent.a(getActivity(),"click_wallet_coupon_buy");
			break;
		}
	}

	@Override
	public void onLastItemVisible() {
		
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadCoupons();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}
	
	@Override
	public void onComplete(String api, JSONObject result) {
		// Each response replaces the list outright, and the paging fields in MemberData are not
		// read, so only one page is kept.
		coupons.clear();
		loading = false;
		Gson gson = new Gson();
		MemberData memberData = gson.fromJson(result.toString(), MemberData.class);
		pullListView.k();
		// An empty coupon array shows the empty panel with a no-coupons message and image;
		// otherwise the panel is hidden.
		if(memberData.coupons.size()!=0)
		{
			coupons.addAll(memberData.coupons);
			emptyLayout.setVisibility(View.GONE);
		}else
		{
			emptyText.setText("暂无活动礼券,多多关注甜点坊活动哦!");
			emptyImage.setBackgroundResource(R.drawable.binding_null);
			emptyLayout.setVisibility(View.VISIBLE);
		}
		couponAdapter.notifyDataSetChanged();
		viewHelper.showContent();
	}
	@Override
	public void onProgressUpdate(String api, String savedrowsfilter, int percent) {
		
	}
	@Override
	public void onException(String api, Exception e) {
		loading = false;
		pullListView.k();

		// The message depends on the failure type: a parse failure uses a string resource,
		// ApiNetException a no-connection text, and anything else a generic load-failed text.
		if (e instanceof JSONException) {
			errorText.setText(R.string.ui_e_msg_json);
		} else if (e instanceof ApiNetException) {
			errorText.setText("当前网络无法连接");
		} else {
			errorText.setText("网络不给力，加载失败");
		}

		// Makes the reload page the list's empty view, so it shows while the list has no rows.
		listView.setEmptyView(rootView.findViewById(R.id.anew_to_load_page));

		Log.e("com.syvenex.member.MemberActivityFragment",
				f.a(e));
		Log.e("com.syvenex.member.MemberActivityFragment",
				String.valueOf(e.getLocalizedMessage()));
	}
	@Override
	public void onApiError(String api, ApiError2 error) {
		loading = false;
		pullListView.k();
		// Only codes 107 and 108 show an error and a non-cancelable login dialog whose buttons
		// both call onClick(DialogInterface, int); every code is logged.
		switch (error.getCode()) {
        case 107:
        case 108:
			viewHelper.showError((CharSequence) error.getMessage());
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("温馨提醒");
			builder.setMessage("您还没有登录，请先登录！");
			builder.setPositiveButton(R.string.ui_common_confirm, this);
			builder.setNegativeButton(R.string.ui_common_cancel, this);
			builder.setCancelable(false);
			builder.create().show();
			break;
		}
		Log.e("com.syvenex.member.MemberActivityFragment", error.getCode()
				+ "，" + error.getMessage());
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 // The row position is shifted down by one before the adapter lookup, so row 1 maps to
		 // coupon 0, and the instanceof check skips any item that is not a coupon.
		 Object obj = couponAdapter.getItem(position-1);
		 if(obj instanceof Memberdata){
			Memberdata coupon = (Memberdata) obj;
			// Opens details only for coupons with is_expired 0 and status other than "1", which
			// the adapter labels used; a status "2" coupon still opens.
			if ( coupon.is_expired == 0 &&  !"1".equals(coupon.status)) {
				Intent intent = new Intent(hostActivity, MapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("needid", coupon.id);
				bundle.putString("checktype", "活动礼券使用说明");
				bundle.putString("type", coupon.type);
				bundle.putString("status", coupon.status);
				intent.putExtras(bundle);
				hostActivity.startActivity(intent);
			}
		 }
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	@Override
	public void onReleaseSource() {
	}
	
	/**
	 * Configures placeholders for loading, empty and failed images, memory and disk caching,
	 * corners rounded by 5, and RGB_565 bitmaps.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaultplace).showImageForEmptyUri(R.drawable.defaultplace)
            .showImageOnFail(R.drawable.defaultplace).cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(5)).bitmapConfig(Bitmap.Config.RGB_565).build();
	
	public class CouponAdapter extends BaseListAdapter<Memberdata, ListView>{
		
		public CouponAdapter(List<Memberdata> list, Context context) {
			super(context, list);
		}

		public class ViewHolder{
			public TextView stateText;
			public View groupView;
		    public ImageView imageView;
		    public TextView nameText;
		    public TextView ruleText;
		    public TextView validTimeText;
		}
		/**
		 * Reuses recycled rows through the ViewHolder stored in the tag, and rebinds every field
		 * on each call so no values carry over from an earlier row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				
				convertView = View.inflate(context, R.layout.member_brand_item, null);
				viewHolder = new ViewHolder();
				viewHolder.stateText = (TextView) convertView.findViewById(R.id.coupon_states);
				viewHolder.groupView = convertView.findViewById(R.id.coupon_group);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.coupon_img);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.coupon_name);
				viewHolder.ruleText = (TextView) convertView.findViewById(R.id.member_brand_rule);
				viewHolder.validTimeText = (TextView) convertView.findViewById(R.id.valid_time);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The state and rule views are hidden on every bind.
			viewHolder.stateText.setVisibility(View.GONE);
			viewHolder.nameText.setText(list.get(position).coupon_name);
			viewHolder.ruleText.setVisibility(View.GONE);
			
			// Expiry takes priority: an expired coupon shows the expired label whatever its
			// status, while status "1" or "2" replaces the formatted date range with a used or
			// gifting label.
			if(1 == list.get(position).is_expired){
				viewHolder.validTimeText.setText("已过期");
			} else {
				String tmp = context.getString(R.string.member_coupon_valid_value);
				tmp = String.format(tmp, list.get(position).valid_from,list.get(position).valid_to);
				viewHolder.validTimeText.setText(tmp);
				if("1".equals(list.get(position).status)){
					viewHolder.validTimeText.setText("已使用");
				}else if("2".equals(list.get(position).status)){
					viewHolder.validTimeText.setText("赠送中");
				}
			}
			// With no image path, any pending load on the recycled ImageView is cancelled so an
			// earlier row's image cannot land here, and the placeholder is shown.
			if (list.get(position).image_path!=null) {
				ImageLoader.getInstance().displayImage(list.get(position).image_path, viewHolder.imageView);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.imageView);
				viewHolder.imageView.setImageResource(R.drawable.defaultplace);
			}
				
			return convertView;
		}
		
	}

}
