/*
 * Loads one web page in a WebView and covers it with a loading layer or a retry layer.
 * onCreateView reads the arguments stored by the two factories and builds the page url from the
 * check type. The url is either a path on the ApiClient2 base url with a common query and the user
 * token, or a url passed in, and it loads only if a network is available. MapWebViewClient and
 * timeoutHandler share the loadFailed flag: a page start shows loading and arms a 30-second
 * timeout, an error marks failure, and the finish either reveals the WebView or shows retry. The
 * host activity drives navigation through canGoBack, goBack and reload.
 */
package com.ralririo.ui.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.DeviceInfo;
import com.privino.cake.R;
import com.ralririo.api.ApiClient2;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.common.JavaScriptInterface;
import com.fenvatix.net.login.RequestUtils;

public class MapFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Set only when the host is a BaseActivity, otherwise null; it is used by the JS bridge, the
	 * query builder and the network checks.
	 */
	private BaseActivity activity;
	private WebView webView;
	/**
	 * url is computed once in onCreateView and reused by reload and the retry tap.
	 */
	private String brandId,checkType,type,url,productId,address;
	private View rootView;
	private AppPrefs accountManager;
	private ApiClient2 apiClient;
	private boolean needsReload = false;
	private TextView reloadText;
	private LinearLayout reloadLayout;
	private RelativeLayout loadingLayout;
	/**
	 * Shared by the web client and the timeout handler; cleared at each page start.
	 */
	boolean loadFailed;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof BaseActivity) {
			this.activity = (BaseActivity) activity;
		}
	}
	
    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		rootView = inflater.inflate(R.layout.fragment_map, null);
		webView = (WebView)rootView.findViewById(R.id.wv_map);
		reloadLayout = (LinearLayout)rootView.findViewById(R.id.anew_to_load_page);
		loadingLayout = (RelativeLayout)rootView.findViewById(R.id.loading_page_content);
		reloadText = (TextView)rootView.findViewById(R.id.anew_to_load_tv);
		
		reloadLayout.setOnClickListener(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.setWebViewClient(new MapWebViewClient());
		// Page scripts can reach JavaScriptInterface under the name "androidjs".
		webView.addJavascriptInterface(new JavaScriptInterface(activity),"androidjs");
		Bundle bun = getArguments();
        brandId = bun.getString("needid");
        checkType = bun.getString("checktype");
        type = bun.getString("type");
        productId = bun.getString("product_id");
        address = bun.getString("address");

        // A check type not listed here leaves url unset.
        switch(checkType){
        case "券码成功页":
        	// Only the needid value is appended, as "id".
        	url = ApiClient2.getInstance(getActivity()).getEnv().getBaseUrl() + "/apph5/coupon/bind_success?" +
	    			  "&id="+brandId;
	        break;
	        
        // Both coupon-instruction types build the same url: the RequestUtils query
        // (parent_code=home, depth=2), then token, uc_id from needid, and type.
        case"品牌代金券使用说明":
        	url=ApiClient2.getInstance(getActivity()).getEnv().getBaseUrl()+"/apph5/page/coupon_info?"
            		+RequestUtils.buildQuery(activity, new String[]{"parent_code","depth"}, 
    						new String[]{"home","2"})+"token="+AppPrefs.getInstance(activity).getToken()+"&uc_id="+brandId+"&type="+type;
        	break;
        	
        case"活动礼券使用说明":
        	url=ApiClient2.getInstance(getActivity()).getEnv().getBaseUrl()+"/apph5/page/coupon_info?"
            		+RequestUtils.buildQuery(activity, new String[]{"parent_code","depth"}, 
    						new String[]{"home","2"})+"token="+AppPrefs.getInstance(activity).getToken()+"&uc_id="+brandId+"&type="+type;
        	break;
        // Agreement page keyed by brand_id, on the /web path rather than /apph5.
        case"服务承诺":
        	url=ApiClient2.getInstance(getActivity()).getEnv().getBaseUrl()+"/web/page/agreement?"
            		+RequestUtils.buildQuery(activity, new String[]{"parent_code","depth"}, 
    						new String[]{"home","2"})+"token="+AppPrefs.getInstance(activity).getToken()+"&brand_id="+brandId;
        	break;
        case"关于我们":
        	url=ApiClient2.getInstance(getActivity()).getEnv().getBaseUrl()+"/web/page/about?"
            		+RequestUtils.buildQuery(activity, new String[]{"parent_code","depth"}, 
    						new String[]{"home","2"})+"token="+AppPrefs.getInstance(activity).getToken();
        	break;
        case"常见问题":
        	url=ApiClient2.getInstance(getActivity()).getEnv().getBaseUrl()+"/web/page/qa?"
            		+RequestUtils.buildQuery(activity, new String[]{"parent_code","depth"}, 
    						new String[]{"home","2"})+"token="+AppPrefs.getInstance(activity).getToken()+"&brand_id="+brandId;
        	break;
        // The passed url gets the AppPrefs request params added by DeviceInfo.buildUrlWithParams,
        // whereas the cake second-level and online-service cases below load the passed url
        // unchanged.
        case"甜点到家":
            url = bun.getString("url");
            url =  DeviceInfo.buildUrlWithParams(url, AppPrefs.getInstance(getActivity()).buildRequestParams());
            break;

        case"查看店面信息":
            url=ApiClient2.getInstance(getActivity()).getEnv().getBaseUrl()+"/apph5/page/brand_info?"
    						+RequestUtils.buildQuery(activity, new String[]{"parent_code","depth"}, 
    								new String[]{"home","2"})+"token="+AppPrefs.getInstance(activity).getToken()+"&brand_id="+brandId;
            break;

        // Here needid is sent as order_id.
        case"查看物流":
           url=ApiClient2.getInstance(getActivity()).getEnv().getBaseUrl()+"/apph5/page/order_express_info?"
            		+RequestUtils.buildQuery(activity, new String[]{"parent_code","depth"}, 
    						new String[]{"home","2"})+"token="+AppPrefs.getInstance(activity).getToken()+"&order_id="+brandId;

           break;
        // Uri.encode percent-escapes the address so it stays one query value, e.g. "A B" becomes
        // "A%20B".
        case"面包上门":
        	url=ApiClient2.getInstance(getActivity()).getEnv().getBaseUrl()+"/apph5/page/bread_map?"
            		+RequestUtils.buildQuery(activity, new String[]{"parent_code","depth"}, 
    						new String[]{"home","2"})+"token="+AppPrefs.getInstance(activity).getToken()+"&addr="+Uri.encode(address);
            
           break;
        case"附近店铺":
        	url=ApiClient2.getInstance(getActivity()).getEnv().getBaseUrl()+"/apph5/page/nearby_shop_map?"
            		+RequestUtils.buildQuery(activity, new String[]{"parent_code","depth"}, 
    						new String[]{"home","2"})+"token="+AppPrefs.getInstance(activity).getToken();
           break;
           
        case"蛋糕二级页面":
            url = bun.getString("url");            
           break;
        case "在线客服":
        	url = bun.getString("url");
        	break;
        // Sends both brand_id and product_id, so it needs the newInstance factory, which stores
        // product_id.
        case"范围查找":
        	url=ApiClient2.getInstance(getActivity()).getEnv().getBaseUrl()+"/apph5/page/ship_area?"
            		+RequestUtils.buildQuery(activity, new String[]{"parent_code","depth"}, 
    						new String[]{"home","2"})+"token="+AppPrefs.getInstance(activity).getToken()+"&brand_id="+brandId+"&product_id="+productId;
        	break;
        // Builds the page from the base url, "h5", "to_your_mind" and the request params; only
        // this case sets the accountManager and apiClient fields.
        case"送心意":
        	accountManager = AppPrefs.getInstance(getActivity());
	        apiClient = ApiClient2.getInstance(getActivity());
	        Bundle params = accountManager.buildRequestParams();
	        url = DeviceInfo.buildPageUrl(apiClient.getEnv().getBaseUrl(), "h5", "to_your_mind",params);
        	break;
        default:
        	break;
        }
        // When offline, the retry view shows at once and nothing loads until the retry tap.
        if (!isNetworkAvailable(activity)){
        	showReloadView();
        } else{
            webView.loadUrl(url);
        }
        webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.addJavascriptInterface(new JavaScriptInterface(activity),"androidjs");
		return rootView;
	}
	/**
	 * Stores the keys onCreateView reads but no "url", so it suits check types that build their
	 * own url.
	 */
	public static MapFragment newInstance(String brandid,String checktype,String type,String product_id,String address){
		MapFragment mapFragment = new MapFragment();
		Bundle bun = new Bundle();
		bun.putString("needid", brandid);
		bun.putString("checktype", checktype);
		bun.putString("type", type);
		bun.putString("product_id", product_id);
		bun.putString("address", address);
		mapFragment.setArguments(bun);
		return mapFragment;
	}
	/**
	 * Stores no product_id or address, so it suits check types that read the passed "url".
	 */
	public static MapFragment newInstanceWithUrl(String brandid,String checktype,String type,String url){
		MapFragment mapFragment = new MapFragment();
		Bundle bun = new Bundle();
		bun.putString("needid", brandid);
		bun.putString("checktype", checktype);
		bun.putString("type", type);
		bun.putString("url", url);
		mapFragment.setArguments(bun);
		return mapFragment;
	}
	/**
	 * Each of these three methods leaves exactly one of the loading, retry and web views visible.
	 */
	public void showWebView(){
		loadingLayout.setVisibility(View.GONE);
		reloadLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}
	public void showReloadView(){
		loadingLayout.setVisibility(View.GONE);
		reloadLayout.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
	}
	public void showLoadingView(){
		loadingLayout.setVisibility(View.VISIBLE);
		reloadLayout.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.anew_to_load_page:
			// Reloads the saved url; onPageStarted then switches back to the loading view.
			needsReload = false;
			webView.loadUrl(url);
			break;

		default:
			break;
		}
		
	}
	/**
	 * True when the WebView has history to go back to; MapActivity's back key relies on it.
	 */
	public boolean canGoBack(){
		if (webView.canGoBack()){
    		return true;    		
    	}
		return false;
	}
	public void goBack(){
    	webView.goBack();
	}
	/**
	 * 是否有网络连接
	 */
	private boolean isNetworkAvailable(Context context) {
		 // True only when an active network exists and is connected or connecting; no active
		 // network gives false.
		 ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		        NetworkInfo ni = cm.getActiveNetworkInfo();
		        return ni != null && ni.isConnectedOrConnecting();
	}
	/**
	 * Reuses the url from onCreateView, so the token and params are the ones captured then.
	 */
	public void reload(){
		this.webView.loadUrl(url);
	}
	@Override
	public void onDestroyView() {
		// Drops pending timeout and reveal messages so the handler does not touch views after they
		// are destroyed.
		timeoutHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}
	private class MapWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Each start clears the failure flag and queues timeout message 1 for 30000 ms later.
			loadFailed = false;
			showLoadingView();
			timeoutHandler.sendEmptyMessageDelayed(1, 30000);
		}

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
        	// Only the flag and the retry text are set here; the retry view itself appears in
        	// onPageFinished.
        	loadFailed = true;
        	if(isNetworkAvailable(activity)){
        		reloadText.setText("网络不给力，请重试");
        	}else{
        		reloadText.setText("当前网络无法连接");
        	}
        	
        }

		@Override
		public void onPageFinished(WebView view, String url) {
			// Finishing cancels the pending timeout; a clean load posts message 2, which the
			// handler's default branch turns into the visible WebView.
			if (timeoutHandler.hasMessages(1))
				timeoutHandler.removeMessages(1);
			if (!loadFailed)
				timeoutHandler.sendEmptyMessage(2);
			else
				showReloadView();
		}
	}
	
	//消息1为加载超时检测，其他消息显示网页
	@SuppressLint("HandlerLeak")
	private Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Progress runs 0 to 100; e.g. still at 80 after 30 s means the load counts as
				// failed and the retry view shows.
				if (webView.getProgress() < 100) {
					reloadText.setText("网络不给力，请重试");
					showReloadView();
					loadFailed = true;
				}
				break;
			default:
				showWebView();
				break;
			}
		}
	};
}
