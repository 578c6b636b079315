/*
 * Shows a web page of nearby cake shops in a WebView and keeps the address label above it in sync
 * with location fixes and the address picker. The page URL is built from the session's request
 * params plus the stored longitude and latitude; onCreateView loads it only when there is a
 * network and a login token, and otherwise onResume drives the login flow. Choosing an address
 * starts a picker with request code 500, and its result clears needsReload so the next onResume
 * rebuilds the URL for the nearby page. PageLoadClient and timeoutHandler share loadFailed and
 * hasLoadError to switch between the loading, error and content views, with a 30-second timeout.
 */
package com.syvenex.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.privino.cake.AppPrefs;
import com.privino.cake.DeviceInfo;
import com.privino.cake.R;
import com.syvenex.common.CommFragmentActivityOld;
import com.ralririo.api.ApiClient2;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.common.JavaScriptInterface;
import com.ralririo.ui.login.LoginActivity;
import com.ralririo.ui.main.MainActivity;
import com.moduleGps.gpsService.GPSInfoService;
import com.umeng.analytics.MobclickAgent;

public class NearbyCakeShopFragment extends BaseFragment implements View.OnClickListener{
	private BaseActivity hostActivity;
	/**
	 * Cleared when a page starts, set by onReceivedError or the timeout; onPageFinished reads it
	 * to pick the error view or the content view.
	 */
	boolean loadFailed;
	private AppPrefs session;
	private WebView webView;
	private View rootView;
	private RelativeLayout loadingPage;
	private LinearLayout errorPage;
	private TextView surplusText;
	private TextView errorText;
	private TextView addressText;
	private String nearShopName;
	private LocationClient locationClient;
	private static final String TAG = NearbyCakeShopFragment.class
			.getSimpleName();
	/**
	 * Set on every resume and cleared after one tap, so the address picker opens at most once per
	 * resume.
	 */
	private boolean canChangeAddress ;
	/**
	 * Set by tapping the error page; the next error-free finish then starts a location request if
	 * the address is still the locating placeholder.
	 */
	private boolean pendingReload;
	private ApiClient2 apiClient;
	/**
	 * True once onResume has launched the login screen, so the following resume can tell a
	 * returning user from a first visit.
	 */
	private boolean needLogin;
	private String pageUrl;
	/**
	 * Only false between a picker result and the next onResume, which rebuilds pageUrl with the
	 * new coordinates and sets it back to true.
	 */
	private boolean needsReload;
	/**
	 * Set by onReceivedError and cleared by either retry tap; while set, onPageFinished skips the
	 * location retry.
	 */
	private boolean hasLoadError = false;
	public BDLocationListener locationListener = new NearbyLocationListener();
	/**
	 * Coordinate strings sent as loc[lng] and loc[lat]; they come from the session and are
	 * replaced by the picker's result.
	 */
	public String longitude = "";
	public String latitude = "";
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity  instanceof BaseActivity){
			hostActivity = (BaseActivity) activity;
		}
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		apiClient = ApiClient2.getInstance(getActivity());
		session = AppPrefs.getInstance(getActivity());
		// 初始化百度定位
		locationClient = new LocationClient(hostActivity.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 高精度模式
		option.setCoorType("bd09ll"); // 经纬度返回坐标格式为bd09ll
		option.setIsNeedAddress(true); // 需要地址信息
		option.setNeedDeviceDirect(true); // 返回结果包含手机朝向
		locationClient.setLocOption(option);
		// The listener gets fixes only after start, which happens solely in the retry path of
		// onPageFinished; onPause stops the client.
		locationClient.registerLocationListener(locationListener);
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_nearcake, container, false);
		
		webView = (WebView) rootView.findViewById(R.id.wv_topic_list_pr);
		addressText = (TextView) rootView.findViewById(R.id.address);
		errorPage = (LinearLayout) rootView.findViewById(R.id.anew_to_load_page);
		loadingPage = (RelativeLayout) rootView
				.findViewById(R.id.loading_page_content);
		surplusText = (TextView) rootView.findViewById(R.id.surplus);
		errorText = (TextView) rootView.findViewById(R.id.anew_to_load_tv);
		// The label shows the shared address; surplusText appears for addresses of 12 or more
		// characters, so a 15-character address shows it and an 11-character one hides it.
		if (GPSInfoService.currentAddress != null) {
			
			if (GPSInfoService.currentAddress.length() >= 12) {
				surplusText.setVisibility(View.VISIBLE);
			} else {
				surplusText.setVisibility(View.GONE);
			}
			addressText.setText(GPSInfoService.currentAddress);
		}
		rootView.findViewById(R.id.check_address).setOnClickListener(NearbyCakeShopFragment.this);
		errorPage.setOnClickListener(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		onWebSettingsInit();
		// Page scripts reach the JavaScriptInterface under the name "androidjs".
		webView.addJavascriptInterface(new JavaScriptInterface(hostActivity), "androidjs");
		webView.setWebViewClient(new PageLoadClient());
		//获取手机本地保存的经纬度。
		String [] location=session.getLocation();
		longitude=location[0];
		latitude=location[1];
		Bundle params = session.buildRequestParams();
		
		params.putString("loc[lng]", longitude);
		params.putString("loc[lat]", latitude);
		// The first load uses the "index" page through buildFoundUrl, while onResume's rebuild
		// uses "nearby" through buildPageUrl.
		pageUrl = DeviceInfo.buildFoundUrl(apiClient.getEnv().getBaseUrl(), "apph5", "index", params);
		needsReload = true;
		// With no network only the error view is shown; with no token nothing loads here and
		// onResume, which runs next, opens the login screen.
		if (!isNetworkAvailable(NearbyCakeShopFragment.this.getActivity())) {
			 showError();
			
		}  else if (TextUtils.isEmpty(session.getToken())) {
			// 未登录时跳转登录页：紧接着的onResume打开登录页并设置needLogin
		} else {
			webView.loadUrl(pageUrl);
			needLogin = false;
		}
		return rootView;
	}

	@SuppressLint("NewApi") 
	private void onWebSettingsInit() {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_address:
			if(canChangeAddress){
				// Request code 500 is the one onActivityResult checks for.
				CommFragmentActivityOld.startNearShopPage(hostActivity, 500);// 选择地址
				MobclickAgent.onEvent(getActivity(), "click_nearby_change_addr");
				canChangeAddress = false;
			}
			break;
		case R.id.anew_to_load_page:
			// Retrying from the error view also arms the location retry in onPageFinished.
			pendingReload = true;
			hasLoadError = false;
			webView.loadUrl(pageUrl);
			break;
		case R.id.lay_error_main:
			hasLoadError = false;
			webView.loadUrl(pageUrl);
			break;
		default:
			break;
		}
	}
	

	/**
	 * Each of these three methods leaves exactly one of the loading view, the error view and the
	 * WebView visible.
	 */
	public void showContent() {
		loadingPage.setVisibility(View.GONE);
		errorPage.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}
	public void showError() {
		loadingPage.setVisibility(View.GONE);
		errorPage.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
	}
	public void showLoading() {
		loadingPage.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		errorPage.setVisibility(View.GONE);
	}
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("---------------------------nearby");
		canChangeAddress = true;
		
		// Only true after a picker result: the URL is rebuilt from the new coordinates and loaded.
		if(!needsReload){
			Bundle params = session.buildRequestParams();
			params.putString("loc[lng]", longitude);
			params.putString("loc[lat]", latitude);
			pageUrl = DeviceInfo.buildPageUrl(apiClient.getEnv().getBaseUrl(), "apph5", "nearby", params);
			webView.loadUrl(pageUrl);
			needsReload = true;
		}
		// After login returns with a token the page loads; if the token is still empty on a later
		// resume the user is sent to MainActivity; on a first visit without a token the login
		// screen is opened.
		if (needLogin && !TextUtils.isEmpty(session.getToken())) {
			webView.loadUrl(pageUrl);
			needLogin = false;
		}else if(TextUtils.isEmpty(session.getToken())){
			if (needLogin) {
				Intent intent = new Intent(hostActivity, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("mineset", "other");
				hostActivity.startActivity(intent);
			} else {
				LoginActivity.launchLogin(this.getActivity());
				needLogin = true;
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 500 matches the request code passed to startNearShopPage in onClick. The returned
		// coordinates replace longitude and latitude. An empty near_shop keeps the old label.
		if(requestCode == 500 && data != null ){
			// Clearing the flag makes the following onResume reload the page with these
			// coordinates.
			needsReload = false;
			nearShopName = data.getStringExtra("near_shop");
			String search_lng = data.getStringExtra("search_lng");
			String search_lat = data.getStringExtra("search_lat");
			longitude = search_lng;
			latitude = search_lat;
			if (!"".equals(nearShopName)) {
				addressText.setText(nearShopName);
				if (addressText.getText().length() >= 12) {
					surplusText.setVisibility(View.VISIBLE);
				} else {
					surplusText.setVisibility(View.GONE);
				}
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if (locationClient != null) {
			locationClient.stop();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * A connection that is still being set up counts as available.
	 */
	private boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	public class NearbyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// A null address hides surplusText, just as a short one does.
				if (location.getAddrStr() != null && location.getAddrStr().length() >= 12) {
					surplusText.setVisibility(View.VISIBLE);
				} else {
					surplusText.setVisibility(View.GONE);
				}
				// Coordinates are saved as strings through concatenation with an empty string.
				session.saveOriginalLocation(location.getLongitude()+"", location.getLatitude()+"", location.getStreet());
				
				// Writes the shared address that onCreateView here and NearbyShopFragment read for
				// their labels.
				GPSInfoService.currentAddress = location.getAddrStr();
				// A fix can arrive before onCreateView has set addressText.
				if (addressText != null) {
					addressText.setText(location.getAddrStr());
				}
			}
		}

		@Override
		public void onConnectHotSpotMessage(String arg0, int arg1) {
		}
	}
	private class PageLoadClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			loadFailed = false;
			showLoading();
			// Message 1 fires after 30 seconds unless onPageFinished removes it first.
			timeoutHandler.sendEmptyMessageDelayed(1, 30000L);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if(!hasLoadError){
				if(pendingReload && "正在定位当前位置...".equals(GPSInfoService.currentAddress)){
					locationClient.start();
					locationClient.requestLocation();
					pendingReload = false;
				}
			}
			// The page has finished, so the pending timeout is removed before it can show the
			// error view.
			if (timeoutHandler.hasMessages(1)) {
				timeoutHandler.removeMessages(1);
			}
			if (!loadFailed) {
				// Message 2 reaches the handler's default branch, which shows the content view.
				timeoutHandler.sendEmptyMessage(2);
			}else {
				showError();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// onPageFinished later reads this flag and shows the error view; the text depends on
			// whether any network is up.
			loadFailed = true;
			if (isNetworkAvailable(NearbyCakeShopFragment.this.getActivity())) {
				errorText.setText("网络不给力，请重试");
			}else{
				errorText.setText("当前网络无法连接");
			}
			hasLoadError = true;
		}
	}

	/**
	 * Message 1 is the load timeout; any other message shows the content view.
	 */
	@SuppressLint("HandlerLeak")private Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Progress below 100 after 30 seconds means the page is still loading, so it is
				// treated as failed.
				if (webView.getProgress() < 100) {
					errorText.setText("网络不给力，请重试");
					showError();
					loadFailed = true;
				}
				break;
			default:
				showContent();
			}
		}

	};
	
	
}
