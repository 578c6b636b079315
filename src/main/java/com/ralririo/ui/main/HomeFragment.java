/*
 * Hosts the home H5 page in an X5 WebView wrapped in pull-to-refresh, with a title bar for
 * choosing a city and searching, and an error panel with a retry button. onCreate builds the URL
 * from the API base URL and AppPrefs request params, and it is rebuilt when ChooseCityActivity
 * returns a city. Each page start arms a 30-second timeout on timeoutHandler, which onPageFinished
 * cancels; if the timeout fires below full progress, the load stops and either the error panel or
 * a toast appears, depending on firstLoad. Page starts also launch background tasks that copy the
 * page HTML and two stylesheets into a "home" cache directory. shouldInterceptRequest answers
 * requests for foreign hosts with an empty response.
 */
package com.ralririo.ui.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privino.cake.AppPrefs;
import com.privino.cake.DeviceInfo;
import com.privino.cake.R;
import com.syvenex.city.ChooseCityActivity;
import com.syvenex.city.CityBean;
import com.syvenex.seek.SeekActivity;
import com.ralririo.api.ApiClient2;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.common.JavaScriptInterface;
import com.ralririo.utils.X5WebView;
import com.fenvatix.ui.widget.pulltorefresh.library.PullToRefreshBase;
import com.fenvatix.ui.widget.pulltorefresh.library.PullToRefreshWebView;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

public class HomeFragment extends BaseFragment implements
        View.OnClickListener {
    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Holds the web and error containers as siblings; visibility toggling decides which one shows.
     */
    private ViewGroup container;
    private View titleBar;
    private View webContainer;
    private View errorContainer;

    private TextView cityText;
    private View cityButton;
    private View rightButton;
    private Button retryButton;

    private PullToRefreshWebView pullRefreshWebView;
    private X5WebView webView;

    /**
     * Built from the API base URL plus prefs params, and rebuilt when the city changes.
     */
    private String homeUrl;

    private View rootView;
    private AppPrefs locationPrefs;
    private ApiClient2 apiClient;


    /**
     * True until a pull-to-refresh starts a load; it decides whether a timeout replaces the page
     * with the error panel or only shows a toast.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiClient = ApiClient2.getInstance(getActivity());
        locationPrefs = AppPrefs.getInstance(getActivity());
        String env_url = apiClient.getEnv().getBaseUrl();
        Bundle bundle = locationPrefs.buildRequestParams();
        // Page path segments "apph5" and "home" are joined to the base URL with the common request
        // params.
        homeUrl = DeviceInfo.buildPageUrl(env_url, "apph5", "home", bundle);
        Log.d(TAG, "[onCreate] Home init url -- " + homeUrl);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedState) {

        rootView = inflater.inflate(R.layout.fragment_home, null);
        this.container = (ViewGroup) rootView
                .findViewById(R.id.lay_home_container);

        titleBar = rootView.findViewById(R.id.lay_home_title_bar);

        // Both containers are added to the same parent and are shown one at a time.
        webContainer = inflater.inflate(R.layout.fragment_home_web, null);
        errorContainer = inflater.inflate(
                R.layout.layout_common_error_btn, this.container,
                false);

        this.container.addView(webContainer);
        this.container.addView(errorContainer);

        cityButton = titleBar.findViewById(R.id.lay_title_bar_city);
        rightButton = titleBar.findViewById(R.id.lay_title_bar_right);
        cityText = (TextView) titleBar
                .findViewById(R.id.tv_title_bar_city);
        pullRefreshWebView = (PullToRefreshWebView) webContainer
                .findViewById(R.id.pw_home_web);
        webView = pullRefreshWebView.getRefreshableView();

        retryButton = (Button) errorContainer
                .findViewById(R.id.btn_error_tips);

        cityButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        // Index 1 is the city name, matching saveCity(id, name).
        cityText.setText(locationPrefs.getCity()[1]);

        pullRefreshWebView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<X5WebView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<X5WebView> refreshView) {
                        // While a timeout is pending, a refresh only ends the spinner and starts
                        // no second load.
                        if (timeoutHandler.hasMessages(MSG_TIMEOUT_LOAD)) {
                            refreshView.onRefreshComplete();
                            return;
                        }
                        if (isNetworkAvailable(getActivity())) {
                            // Marks this as a refresh load so a timeout shows a toast and keeps
                            // the page visible.
                            firstLoad = false;
                            refreshView.getRefreshableView().loadUrl(homeUrl);
                        } else {
                            Toast.makeText(getActivity(), "当前网络无法连接", Toast.LENGTH_SHORT)
                                    .show();
                            refreshView.onRefreshComplete();
                        }
                    }
                });

        webView.getSettings().setJavaScriptEnabled(true);

        webView.addJavascriptInterface(new JavaScriptInterface(mActivity),
                "androidjs");

        webView.setWebViewClient(new HomeWebViewClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        // Same name the background HTML task writes for homeUrl: its MD5 hex plus ".html" in the
        // home cache directory.
        File homeCache = new File(getHomeCacheDir(), md5Hex(homeUrl) + ".html");
        Log.d(TAG, "[onCreateView] Home cache file -- " + homeCache.getAbsolutePath());

        // Both panels start hidden, then one is shown based on connectivity; offline, no load
        // starts until retry or refresh.
        webContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        if (isNetworkAvailable(getActivity())) {
            webContainer.setVisibility(View.VISIBLE);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.loadUrl(homeUrl);
        } else {
            webContainer.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
        }

        // Pull-to-refresh is enabled only at the very top; any scroll offset above 0 disables it,
        // so a downward drag mid-page scrolls instead.
        webView.setOnScrollListener(new X5WebView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                if (scrollY == 0) {
                    pullRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                } else {
                    pullRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops any pending timeout so the handler does not touch views after they are destroyed.
        timeoutHandler.removeMessages(MSG_TIMEOUT_LOAD);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_bar_city:
                // Request code 100; onActivityResult checks only the result code 200.
                ChooseCityActivity.showCitys(mActivity,
                        100, 200,
                        "选择城市", null);
                {
                    HashMap<String, String> map=new HashMap<String, String>();
                    map.put("city_name",locationPrefs.getCity()[1]);
                    MobclickAgent.a(getActivity(), "click_home_city",map);
                }
                break;
            case R.id.lay_title_bar_right:
                Intent intent = new Intent(mActivity, SeekActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", null);
                bundle.putString("brandid", null);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
                MobclickAgent.a(getActivity(), "click_home_search");
                break;
            case R.id.btn_error_tips:
                // Retry loads again only when a network is present; otherwise it rewrites the
                // error text.
                if (isNetworkAvailable(getActivity())) {
                    errorContainer.setVisibility(View.GONE);
                    webContainer.setVisibility(View.VISIBLE);
                    webView.loadUrl(homeUrl);
                } else {
                    TextView desc = (TextView) errorContainer.findViewById(R.id.tv_error_tips);
                    desc.setText("当前网络无法连接");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request returning result code 200 is treated as a city pick, and data is read
        // without a null check.
        if (resultCode == 200) {
            CityBean city = data
                    .getParcelableExtra("city");
            if (city != null) {
                locationPrefs.saveCity(city.id,
                        city.name);
                // Re-reads the saved city so the title shows what prefs now hold.
                String[] citys = locationPrefs.getCity();
                cityText.setText(citys[1]);
                String env_url = apiClient.getEnv().getBaseUrl();
                Bundle params = locationPrefs.buildRequestParams();
                homeUrl = DeviceInfo.buildPageUrl(env_url, "apph5", "home", params);
                Log.d(TAG, "[onActivityResult] Home change city url -- " + homeUrl);
                // Offline, the new URL is kept but not loaded; the next retry or refresh uses it.
                if (isNetworkAvailable(getActivity())) {
                    webView.loadUrl(homeUrl);
                }
            }
        }
    }

    private class HomeWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url,
                                  Bitmap favicon) {
            Log.d(TAG, "[onPageStarted] Home url -- " + url);
            // Local file URLs get no timeout.
            if (!url.startsWith("file")) {
                timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT_LOAD,
                        TIMEOUT_LOAD_MILLIS);
            }
            // Cache the page HTML in the background
            new AsyncTask<String, Integer, Object>() {
                @Override
                protected Object doInBackground(String... o) {
                    // Fetches the URL again with its own connection, separate from the WebView's
                    // load.
                    return downloadHtml(o);
                }

                protected Object downloadHtml(String... param) {
                    String url = param[0];
                    if (!TextUtils.isEmpty(url) && !url.startsWith("file")) {
                        // md5Hex returns null only without MD5 support, in which case nothing is
                        // cached.
                        String fn = md5Hex(url);
                        if (!TextUtils.isEmpty(fn)) {
                            fn = fn + ".html";

                            HttpURLConnection conn = null;
                            InputStream is = null;
                            BufferedWriter bw = null;
                            File file = null;
                            try {
                                conn = (HttpURLConnection) new URL(url).openConnection();
                                String ct = conn.getHeaderField("Content-Type");
                                Log.i(TAG, "[onPageStarted] Catch html Content-Type -- " + ct);
                                // Writes only for a 200 text/html response while the fragment is
                                // added, because getHomeCacheDir needs getActivity.
                                if (conn.getResponseCode() == 200 && ct != null && ct.contains("text/html")
                                        && HomeFragment.this.isAdded()
                                        ) {
                                    is = conn.getInputStream();
                                    file = new File(getHomeCacheDir(), fn);
                                    Log.i(TAG, "[onPageStarted] Home html cache file -- " + file.getPath());
                                    // FileOutputStream truncates an existing cache file, so each
                                    // successful fetch replaces the previous copy.
                                    file.createNewFile();
                                    FileOutputStream fos = new FileOutputStream(
                                            file);
                                    BufferedReader br = new BufferedReader(
                                            new InputStreamReader(is));
                                    bw = new BufferedWriter(
                                            new OutputStreamWriter(fos));
                                    String line;
                                    while ((line = br.readLine()) != null) {
                                        // readLine strips line terminators, so every line,
                                        // including the last, is rewritten ending in CRLF.
                                        line += "\r\n";
                                        bw.write(line);
                                    }
                                    bw.close();
                                    is.close();
                                }
                            } catch (IOException e) {
                                // On an IO error the partly written file is deleted, so no
                                // truncated page stays in the cache.
                                closeQuietly(bw);
                                if (file != null) {
                                    file.delete();
                                }
                                return null;
                            } finally {
                                // Runs after the normal path too; closing an already closed stream
                                // is tolerated by closeQuietly.
                                closeQuietly(bw);
                                closeQuietly(is);
                                if (conn != null) {
                                    conn.disconnect();
                                }
                            }
                        }
                    }
                    return null;
                }
            }.execute(url);

            // The same two stylesheets are fetched on every page start, including file URLs.
            String[] cssUrls = {
                    apiClient.getEnv().getBaseUrl() + "/apph5/css/common.css",
                    apiClient.getEnv().getBaseUrl() + "/apph5/css/index_154.css"
            };
            for (int i = 0; i < cssUrls.length; i++) {
                new AsyncTask<String, Integer, Object>() {
                    @Override
                    protected Object doInBackground(String... o) {
                        return downloadCss(o);
                    }

                    protected Object downloadCss(String... param) {
                        String url = param[0];
                        if (!TextUtils.isEmpty(url)) {

                            HttpURLConnection conn = null;
                            InputStream is = null;
                            BufferedWriter bw = null;
                            File file = null;
                            try {
                                URL Url = new URL(url);
                                conn = (HttpURLConnection) Url.openConnection();
                                String ct = conn.getHeaderField("Content-Type");
                                Log.i(TAG, "[onPageStarted] Catch css Content-Type -- " + ct);
                                // Unlike the HTML task, no Content-Type check is made here.
                                if (conn.getResponseCode() == 200
                                        && HomeFragment.this.isAdded()
                                        ) {
                                    String fn;
                                    // The file name comes from the URL; a URL matching neither
                                    // stylesheet is skipped.
                                    if (url.contains("common.css")) {
                                        fn = "common.css";
                                    } else if (url.contains("index_154.css")) {
                                        fn = "index_154.css";
                                    } else {
                                        return null;
                                    }
                                    is = conn.getInputStream();
                                    file = new File(getHomeCacheDir(), fn);
                                    Log.i(TAG, "[onPageStarted] Home css cache file -- " + file.getPath());
                                    file.createNewFile();
                                    FileOutputStream fos = new FileOutputStream(
                                            file);
                                    BufferedReader br = new BufferedReader(
                                            new InputStreamReader(is));
                                    bw = new BufferedWriter(
                                            new OutputStreamWriter(fos));
                                    String line;
                                    while ((line = br.readLine()) != null) {
                                        line += "\r\n";
                                        bw.write(line);
                                    }
                                    bw.close();
                                    is.close();
                                }
                            } catch (IOException e) {
                                closeQuietly(bw);
                                if (file != null) {
                                    file.delete();
                                }
                            } finally {
                                closeQuietly(bw);
                                closeQuietly(is);
                                if (conn != null) {
                                    conn.disconnect();
                                }
                            }

                        }
                        return null;
                    }
                }.execute(cssUrls[i]);

            }
        }

        @Override
        public void onReceivedError(com.tencent.smtt.sdk.WebView view, int errorCode,
                                    String desc, String url) {
            // The page is replaced by the error panel, with wording chosen by current
            // connectivity.
            view.stopLoading();
            webContainer.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
            if (isNetworkAvailable(getActivity())) {
                TextView msg = (TextView) errorContainer.findViewById(R.id.tv_error_tips);
                msg.setText("网络不给力，请重试");
            } else {
                TextView msg = (TextView) errorContainer.findViewById(R.id.tv_error_tips);
                msg.setText("当前网络无法连接");
            }
        }

        @Override
        public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
            // A finished page cancels the timeout, whatever its progress.
            if (timeoutHandler.hasMessages(MSG_TIMEOUT_LOAD)) {
                timeoutHandler.removeMessages(MSG_TIMEOUT_LOAD);
            }
        }

        /**
         * A WebResourceResponse with a null stream gives the page an empty body; for example, a
         * script from another host loads nothing, while m.bakery.example passes through.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public WebResourceResponse shouldInterceptRequest(
                com.tencent.smtt.sdk.WebView view, String url) {
            // Requests outside the own domain get an empty response
            return !isOwnDomain(url) ? new WebResourceResponse(null, null, null)
                    : super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Matches the host case-insensitively against bakery.example and the API base host, including
     * their subdomains; for example, "M.Bakery.Example" becomes "m.bakery.example" and matches.
     */
    private boolean isOwnDomain(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        String own = Uri.parse(apiClient.getEnv().getBaseUrl()).getHost();
        return host.equals("bakery.example") || host.endsWith(".bakery.example") || host.equals(own) || host.endsWith("." + own);
    }

    private static final int MSG_TIMEOUT_LOAD = 1;
    /**
     * Timeout in milliseconds, 30 seconds.
     */
    private static final int TIMEOUT_LOAD_MILLIS = 30000;
    @SuppressLint("HandlerLeak")
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMEOUT_LOAD:
                    // Progress below 100 means the page is still loading when the timeout fires.
                    if (webView.getProgress() < 100) {
                        webView.stopLoading();
                        // A first load has no usable page, so the error panel replaces it; after a
                        // refresh the old page stays and a toast is shown.
                        if (firstLoad) {
                            webContainer.setVisibility(View.GONE);
                            errorContainer.setVisibility(View.VISIBLE);
                            TextView msg_error = (TextView) errorContainer
                                    .findViewById(R.id.tv_error_tips);
                            msg_error.setText("网络不给力，请重试");
                        } else {
                            Toast.makeText(getActivity(), "网络不给力，请重试",
                                    Toast.LENGTH_SHORT).show();
                            // Resets the flag so the next timeout, unless another refresh
                            // intervenes, shows the error panel.
                            firstLoad = true;
                        }
                    }
                    break;
            }
        }
    };

    // Private Methods //////////////////////////////////////////////////////

    private boolean isNetworkAvailable(Context context) {
        // A connection still being set up counts as available.
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * Digests the platform-default bytes of the string and returns 32 lowercase hex characters, or
     * null without MD5.
     */
    private String md5Hex(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(str.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                sb.append(byteToHex(bytes[i]));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException nsae) {
            // MD5 algorithm must be available
        }
        return null;
    }

    /**
     * Lookup table indexed by a nibble value from 0 to 15.
     */
    private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7",
            "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * Closes and ignores an IOException; a null argument is ignored.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Maps a signed byte to 0..255 and then to two hex digits; for example, byte -93 becomes 163,
     * giving 10 and 3, which is "a3".
     */
    private static String byteToHex(byte b) {
        int n = b;
        if (n < 0) {
            n += 256;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        String h1 = HEX_DIGITS[d1];
        String h2 = HEX_DIGITS[d2];
        return h1 + h2;
    }

    private File getHomeCacheDir() {
        // Calls getActivity, so it needs the fragment to be attached; a mkdirs failure is not
        // reported.
        File dir = new File(getActivity().getCacheDir().getAbsolutePath() + "/" + "home");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
