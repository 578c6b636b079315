/*
 * Shows a location-dependent web page in a WebView, with a title bar that displays the current
 * address and buttons to change the address or open a map. onCreate sets up a Baidu LocationClient
 * and reads the last stored longitude and latitude from AppPrefs. onCreateView appends those
 * coordinates as loc[lng] and loc[lat] to the argument URL and loads the page. When a shop is
 * picked on the address page (request code 500), the coordinates are replaced and urlLoaded is
 * cleared, so onResume rebuilds and reloads the URL. PageStateClient switches between the loading,
 * error and content panels, and LocationReceiver writes each fix to prefs,
 * GPSInfoService.currentAddress and the static addressView.
 */
package com.ralririo.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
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
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.common.JavaScriptInterface;
import com.ralririo.ui.map.MapActivity;
import com.moduleGps.gpsService.GPSInfoService;
import com.umeng.analytics.MobclickAgent;

public class BreadShopFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = BreadShopFragment.class.getSimpleName();
    /**
     * Set only in onAttach when the host is a BaseActivity; onCreate dereferences it, so the
     * fragment must be hosted by a BaseActivity.
     */
    private BaseActivity activity;
    private WebView webView;
    private String argUrl;
    private String pageUrl;
    private LinearLayout errorContent;
    private RelativeLayout loadingContent;

    private AppPrefs locationPrefs;
    /**
     * Coordinates sent as loc[lng]/loc[lat]; they start from prefs in onCreate and are replaced by
     * the search coordinates returned from the address page.
     */
    public String longitude = "";
    public String latitude = "";
    private LocationClient locationClient;
    public BDLocationListener locationListener = new LocationReceiver();

    /**
     * Static so LocationReceiver can update the visible address; it is nulled in onDestroyView and
     * checked for null before use.
     */
    public static TextView addressView;
    private View rootView;
    private TextView surplusView;
    /**
     * Shop name returned by the address page; when present it takes priority as the map page's
     * address.
     */
    private String nearShop;
    /**
     * Set by the retry tap and consumed by the next onPageFinished, so each retry triggers at most
     * one location request.
     */
    private boolean needLocate;
    /**
     * Raised by onReceivedError and read by onPageFinished to choose the error panel over the
     * content panel; cleared before a retry reload.
     */
    private boolean loadFailed = false;
    /**
     * False only after onActivityResult changes the coordinates, which tells onResume to rebuild
     * and reload the URL.
     */
    private boolean urlLoaded;

    /**
     * The URL is stored under "url", the key onCreate reads back.
     */
    public static BreadShopFragment newInstance(String url) {
        BreadShopFragment fragment = new BreadShopFragment();
        Bundle bun = new Bundle();
        bun.putString("url", url);
        fragment.setArguments(bun);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BaseActivity) {
            this.activity = (BaseActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the field set in onAttach, so this fails if the host is not a BaseActivity.
        locationClient = new LocationClient(activity.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        option.setNeedDeviceDirect(true);//返回的定位结果包含手机机头的方向
        locationClient.setLocOption(option);
        // Registered here, but locating starts only from onPageFinished after a retry.
        locationClient.registerLocationListener(locationListener);
        argUrl = getArguments().getString("url");
        locationPrefs = AppPrefs.getInstance(getActivity());
        // Index 0 is read as longitude and index 1 as latitude.
        String[] location = locationPrefs.getLocation();
        longitude = location[0];
        latitude = location[1];
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedState) {
        rootView = inflater.inflate(R.layout.fragment_bread_shop, container, false);
        webView = (WebView) rootView.findViewById(R.id.wv_topic_list_pr);
        ImageView map_inquire = (ImageView) rootView.findViewById(R.id.map_inquire);
        map_inquire.setOnClickListener(this);
        errorContent = (LinearLayout) rootView.findViewById(R.id.error_page_content);
        rootView.findViewById(R.id.lay_error_main).setOnClickListener(this);
        loadingContent = (RelativeLayout) rootView.findViewById(R.id.loading_page_content);
        // Common request params from prefs plus the current coordinates are merged into the
        // argument URL.
        Bundle params = locationPrefs.buildRequestParams();
        params.putString("loc[lng]", longitude);
        params.putString("loc[lat]", latitude);
        pageUrl = DeviceInfo.buildUrlWithParams(argUrl, params);
        showLoading();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.addJavascriptInterface(new JavaScriptInterface(activity), "androidjs");
        webView.setWebViewClient(new PageStateClient());
        webView.loadUrl(pageUrl);
        // Marks the page as loaded so the first onResume does not load it a second time.
        urlLoaded = true;

        addressView = (TextView) rootView.findViewById(R.id.address);
        View check_address = rootView.findViewById(R.id.check_address);
        View fh_page_back = rootView.findViewById(R.id.fh_page_back);
        fh_page_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        surplusView = (TextView) rootView.findViewById(R.id.surplus);
        // The extra indicator is shown only for addresses of 12 or more characters; for example,
        // 15 characters shows it and 8 hides it.
        if (GPSInfoService.currentAddress != null) {
            if (GPSInfoService.currentAddress.length() >= 12) {
                surplusView.setVisibility(View.VISIBLE);
            } else {
                surplusView.setVisibility(View.GONE);
            }
            addressView.setText(GPSInfoService.currentAddress);
        }
        check_address.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only after onActivityResult has replaced the coordinates.
        if (!urlLoaded) {
            Bundle params = locationPrefs.buildRequestParams();
            params.putString("loc[lng]", longitude);
            params.putString("loc[lat]", latitude);
            pageUrl = DeviceInfo.buildUrlWithParams(argUrl, params);
            showLoading();
            webView.loadUrl(pageUrl);
            urlLoaded = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops location updates while paused; they restart only through a retry's onPageFinished.
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared static only if it still refers to this view, so a newer instance's
        // address view is left in place.
        if (rootView != null && addressView == rootView.findViewById(R.id.address)) {
            addressView = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_bar_back:
                finish();
                break;
            case R.id.check_address:
                // Request code 500 is the one onActivityResult handles.
                CommFragmentActivityOld.startNearShopPage(activity, 500);
                MobclickAgent.a(getActivity(), "click_bread_change_addr");
                break;
            case R.id.map_inquire:
                Intent intent = new Intent(getActivity(), MapActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("needid", "");
                bundle.putString("checktype", "面包上门");
                // Address priority is the chosen shop, then the global address unless it still
                // holds the locating placeholder; if neither applies, no address extra is sent.
                if (nearShop != null) {
                    bundle.putString("address",nearShop);
                } else  if (!"正在定位当前位置...".equals(GPSInfoService.currentAddress)){
                    bundle.putString("address",GPSInfoService.currentAddress);
                }
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                MobclickAgent.a(getActivity(), "click_bread_scope");
                break;
            case R.id.lay_error_main:
                // Clearing loadFailed before reload lets a successful reload show content, and
                // needLocate asks onPageFinished to locate.
                needLocate = true;
                loadFailed = false;
                webView.reload();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 500) {
            // A cancelled pick returns no data and leaves the coordinates and URL unchanged.
            if (data == null) {
                return;
            }
            nearShop = data.getStringExtra("near_shop");
            String search_lng = data.getStringExtra("search_lng");
            String search_lat = data.getStringExtra("search_lat");
            longitude = search_lng;
            latitude = search_lat;
            // Coordinates are replaced even if the extras are absent, and onResume reloads with
            // them.
            urlLoaded=false;
            // The title is updated only for a non-empty shop name.
            if (!"".equals(nearShop)) {
                addressView.setText(nearShop);
                if (addressView.length() >= 12) {
                    surplusView.setVisibility(View.VISIBLE);
                } else {
                    surplusView.setVisibility(View.GONE);
                }
            }
        }
    }

    private class PageStateClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // onReceivedError only sets the flag; the panel switch happens here once the page
            // finishes.
            if (loadFailed) {
                showError();
            } else {
                showContent();
                // Locates only when a retry asked for it and no address has been resolved yet.
                if (needLocate&&"正在定位当前位置...".equals(GPSInfoService.currentAddress)) {
                    locationClient.start();
                    locationClient.requestLocation();
                    needLocate = false;
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            activity.showToast("加载出错");
            loadFailed = true;
        }
    }

    /**
     * 接收定位结果消息，并显示地址
     */
    public class LocationReceiver implements BDLocationListener {

        /**
         * 获取定位数据
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored and leaves every view and pref untouched.
            if (location == null) {
                return;
            } else {
                if (location.getAddrStr() != null && location.getAddrStr().length() >= 12) {
                    surplusView.setVisibility(View.VISIBLE);
                } else {
                    surplusView.setVisibility(View.GONE);
                }
                // Coordinates are stored as strings by concatenating with "".
                locationPrefs.saveOriginalLocation(location.getLongitude() + "",
                        location.getLatitude() + "",
                        location.getStreet());
                // Updating the global address ends the placeholder state that onPageFinished and
                // the map button check.
                GPSInfoService.currentAddress = location.getAddrStr();
                // The view may already be gone after onDestroyView.
                if (addressView != null) {
                    addressView.setText(location.getAddrStr());
                }
            }
        }

        public void onConnectHotSpotMessage(String s, int i) {

        }
    }

    /**
     * Exactly one of the three panels is visible after each of these methods.
     */
    public void showContent() {
        loadingContent.setVisibility(View.GONE);
        errorContent.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    public void showError() {
        loadingContent.setVisibility(View.GONE);
        errorContent.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    public void showLoading() {
        loadingContent.setVisibility(View.VISIBLE);
        errorContent.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
    }
}
