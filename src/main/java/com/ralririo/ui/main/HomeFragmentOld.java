/*
 * Shows a web-based home page inside a pull-to-refresh web view, with a title bar for picking a
 * city and opening search. onCreateView builds the views and starts loading a URL built from the
 * environment base URL and the saved request parameters. HomeWebViewClient then switches between
 * the loading, error and web layouts using the shared loadFailed and firstLoad flags. A city
 * change, from the chooser result or from a preference change on the city key, updates the title
 * text and reloads the page with fresh parameters. onResume and onStop start and stop the GPS
 * service, guarded by a static flag that all instances share.
 */
package com.ralririo.ui.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.DeviceInfo;
import com.privino.cake.R;
import com.syvenex.city.ChooseCityActivity;
import com.syvenex.city.CityBean;
import com.syvenex.seek.SeekActivity;
import com.ralririo.api.ApiClient2;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.common.JavaScriptInterface;
import com.fenvatix.net.login.RequestUtils;
import com.fenvatix.ui.widget.pulltorefresh.library.PullToRefreshWebView;
import com.moduleGps.gpsService.GPSInfoService;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 首页Fragment
 */
public class HomeFragmentOld extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener
{
    private static final String TAG = HomeFragmentOld.class.getSimpleName();
    /**
     * Set only when the host is a BaseActivity; the JavaScript bridge, city chooser, search screen
     * and error toast all use it, so those paths expect such a host.
     */
    private BaseActivity activity;

    private View rootView;
    private View titleBar;
    private ViewGroup homeContainer;
    private View webLayout;//整个home web page 的layout包含PullToRefreshWebView
    private View loadingLayout;
    private View errorLayout;
    private View cityView;
    private View searchView;
    private TextView cityText;
    private PullToRefreshWebView refreshWebView;
    private WebView webView;

    private String homeUrl;
    private AppPrefs cakeSettings;
    private ApiClient2 apiManager;
    /**
     * Set by onReceivedError and read in onPageFinished to choose the error layout; cleared when a
     * load starts or the retry area is tapped.
     */
    private boolean loadFailed = false;
    /**
     * True from the first load request until a page finishes without error; while true, each page
     * start shows the loading layout in place of the web layout.
     */
    private boolean firstLoad = false;

    /**
     * Static, so shared by all instances: once onStop has stopped the GPS service it becomes true,
     * and later onResume calls no longer start it.
     */
    public static boolean gpsStopped;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof BaseActivity)
        {
            this.activity = (BaseActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        apiManager = ApiClient2.getInstance(getActivity());
        cakeSettings = AppPrefs.getInstance(getActivity());
        // Registers for preference changes so a saved city change reaches
        // onSharedPreferenceChanged.
        cakeSettings.registerListener(this);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_home, null);
        homeContainer = (ViewGroup) rootView.findViewById(R.id.lay_home_container);
        webLayout = inflater.inflate(R.layout.fragment_home_web, homeContainer, false);
        loadingLayout = inflater.inflate(R.layout.fragment_common_loading, homeContainer, false);
        errorLayout = inflater.inflate(R.layout.fragment_common_error, homeContainer, false);

        titleBar = rootView.findViewById(R.id.lay_home_title_bar);
        cityView = titleBar.findViewById(R.id.lay_title_bar_city);
        searchView = titleBar.findViewById(R.id.lay_title_bar_right);
        cityText = (TextView) titleBar.findViewById(R.id.tv_title_bar_city);
        refreshWebView = (PullToRefreshWebView) webLayout.findViewById(R.id.pw_home_web);
        webView = refreshWebView.getRefreshableView();
        // All three child layouts share one container and start hidden; each HomeWebViewClient
        // branch makes exactly one of them visible and hides the other two.
        homeContainer.addView(webLayout);
        homeContainer.addView(loadingLayout);
        homeContainer.addView(errorLayout);

        webLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);

        // getCity() returns an array whose index 1 holds the city name; the analytics event in
        // onClick reads the same slot.
        cityText.setText(cakeSettings.getCity()[1]);

        cityView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        errorLayout.findViewById(R.id.lay_error_main).setOnClickListener(this);

        // DeviceInfo.buildPageUrl combines the environment base URL, the two fixed names and the
        // current request parameters, so the URL changes when the saved city changes.
        homeUrl = DeviceInfo.buildPageUrl(apiManager.getEnv().getBaseUrl(), "apph5", "home", cakeSettings.buildRequestParams());
        // Set before loadUrl so the first onPageStarted shows the loading layout.
        firstLoad = true;
        webView.loadUrl(homeUrl);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // Uses cached content when present and falls back to the network only when it is not.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Page scripts reach JavaScriptInterface under the name androidjs; it is given the
        // activity field, which is null when the host is not a BaseActivity.
        webView.addJavascriptInterface(new JavaScriptInterface(activity), "androidjs");
        webView.setWebViewClient(new HomeWebViewClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // Forces software rendering for this view on API 11 and up.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only result code 200 is handled; any other result, such as a cancelled chooser, leaves
        // the city and the page unchanged.
        if (resultCode == 200)
        {
            CityBean city = data.getParcelableExtra("city");
            if (city != null)
            {
                // Saves the chosen city only when the result carries one; the title and the page
                // refresh either way.
                AppPrefs.getInstance(getActivity()).saveCity(city.id, city.name);
            }
            // The label comes from the login info's city array at index 1, not from AppPrefs.
            String[] citys = RequestUtils.getLoginInfo(getActivity()).getCityInfo();
            cityText.setText(citys[1]);
            homeUrl = DeviceInfo.buildPageUrl(apiManager.getEnv().getBaseUrl(), "apph5", "home",
                    cakeSettings.buildRequestParams());
            webView.loadUrl(homeUrl);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.lay_error_main:
            {
                // The failure flag is cleared here and again whenever a new page load starts.
                loadFailed = false;
                webView.reload();
                break;
            }
            case R.id.lay_title_bar_city:
            {
                // Opens the city chooser, then records an analytics event carrying the city name
                // shown before any change.
                ChooseCityActivity.showCitys(activity, 100, 200, "选择城市", null);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("city_name", cakeSettings.getCity()[1]);
                MobclickAgent.onEvent(getActivity(), "click_home_city", map);
                break;
            }
            case R.id.lay_title_bar_right:
            {
                Intent intent = new Intent(activity, SeekActivity.class);
                Bundle bundle = new Bundle();
                // Search opens with null title and brand id extras.
                bundle.putString("title", null);
                bundle.putString("brandid", null);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                MobclickAgent.onEvent(getActivity(), "click_home_search");
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Starts the GPS service on each resume until an onStop has stopped it.
        if (!gpsStopped)
        {
            Intent intent = new Intent(getActivity(), GPSInfoService.class);
            getActivity().startService(intent);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Stops the service and sets gpsStopped, which onResume then reads to skip starting it
        // again.
        if (!gpsStopped)
        {
            Intent intent = new Intent(getActivity(), GPSInfoService.class);
            getActivity().stopService(intent);
            gpsStopped = true;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Only the city id key is acted on; every other key is ignored.
        switch (key)
        {
            case "city_id":
            {
                String[] citys = cakeSettings.getCity();
                cityText.setText(citys[1]);
                // Reloads with a locally built URL, so the homeUrl field keeps its previous value.
                String url = DeviceInfo.buildPageUrl(apiManager.getEnv().getBaseUrl(), "apph5", "home",
                        cakeSettings.buildRequestParams());
                webView.loadUrl(url);
                break;
            }
        }
    }

    /**
     * Drives the three child layouts from page load events. It depends on onReceivedError firing
     * between onPageStarted and onPageFinished of the same load, so that the flag it sets is seen
     * when the load finishes.
     */
    private class HomeWebViewClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            loadFailed = false;
            // After the first successful load, later loads leave the layouts as they are until
            // onPageFinished.
            if (firstLoad)
            {
                webLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // A failed first load keeps firstLoad true, so tapping retry shows the loading layout
            // again.
            if (loadFailed)
            {
                webLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                TextView tvErrorTips = (TextView) errorLayout.findViewById(R.id.tv_error_tips);
                tvErrorTips.setText("加载出错，点击刷新试试！");
                tvErrorTips.setVisibility(View.VISIBLE);
            }
            else
            {
                if (firstLoad)
                {
                    firstLoad = false;
                }
                webLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            activity.showToast("加载出错");
            loadFailed = true;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            // A request whose URL lacks the fixed host substring gets an empty response with no
            // MIME type, encoding or body, so only matching requests are fetched.
            if (!url.contains("shop.example"))
            {
                return new WebResourceResponse(null, null, null);
            }
            return super.shouldInterceptRequest(view, url);
        }
    }
}
