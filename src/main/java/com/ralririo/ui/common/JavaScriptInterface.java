/*
 * Bridges JavaScript in app WebViews to native screens: each @JavascriptInterface method parses a
 * JSON string from the page, opens an activity or fragment or updates shared location state, then
 * sends analytics events through MobclickAgent. The constructors capture the application Context
 * and the AppPrefs instance. When the host is a BaseActivity, they also capture that activity and,
 * if its current fragment is a CommWebFragment at that moment, the web fragment. Most params
 * methods end the same way: when event_id is non-empty, an extra event named event_id is sent with
 * um_title as its label. Several methods finish the host activity after navigating. View changes
 * go through runOnUiThread because bridge calls arrive on a background thread.
 */
package com.ralririo.ui.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.privino.cake.AppPrefs;
import com.privino.cake.DeviceInfo;
import com.syvenex.common.CommFragmentActivityOld;
import com.syvenex.productInfo.ProductInfoActivity;
import com.ralririo.api.ApiClient2;
import com.ralririo.coupon.CouponItemData;
import com.ralririo.order.OrderInfoData;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.login.LoginActivity;
import com.ralririo.ui.main.BrandActivity;
import com.ralririo.ui.main.BreadShopFragment;
import com.ralririo.ui.main.MainActivity;
import com.ralririo.ui.main.MainTabFragment;
import com.ralririo.ui.map.MapActivity;
import com.ralririo.ui.memorial.DynamicActivity;
import com.ralririo.ui.other.SharePopupWindow;
import com.ralririo.ui.search.SearchActivity;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonParser;
import com.fenvatix.net.login.ClientInfo;
import com.fenvatix.net.login.RequestUtils;
import com.moduleGps.gpsService.GPSInfoService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInterface {

    @SuppressWarnings("unused")
    private static String TAG = JavaScriptInterface.class.getSimpleName();
    /**
     * Application context, so any activity started directly through it needs
     * FLAG_ACTIVITY_NEW_TASK, which several methods add.
     */
    private Context mContext;
    private AppPrefs mAppConfig;
    /**
     * Host activity; stays null when the bridge was built from a context, or a fragment's
     * activity, that is not a BaseActivity, yet many methods pass it straight to launchers,
     * runOnUiThread and analytics calls.
     */
    private BaseActivity mActivity;
    private BaseFragment mFragment;
    /**
     * Set only if the host's current fragment was a CommWebFragment when this bridge was
     * constructed; later fragment changes are not seen. Its presence decides whether doLogin
     * redirects inside the page and whether several methods finish the host activity.
     */
    private CommWebFragment mWebFragment;
    /**
     * Assigned only when the host activity is a MainActivity.
     */
    private MainActivity mMainActivity;

    /**
     * Keeps the application context for launches and prefs and casts ctx itself for activity-bound
     * work; if ctx is both a BaseActivity and a MainActivity, both fields are filled.
     */
    public JavaScriptInterface(Context ctx) {
        mContext = ctx.getApplicationContext();
        mAppConfig = AppPrefs.getInstance(mContext);
        if (ctx instanceof BaseActivity) {
            mActivity = (BaseActivity) ctx;
            if (mActivity.getCurrFragment() instanceof CommWebFragment)
                mWebFragment = (CommWebFragment) mActivity.getCurrFragment();
        }
        if (ctx instanceof MainActivity) {
            mMainActivity = (MainActivity) ctx;
        }
    }

    /**
     * Same capture as the Context constructor, reached through the fragment's activity;
     * getActivity() must be non-null here or a NullPointerException is thrown, so the fragment has
     * to be attached when the bridge is built.
     */
    public JavaScriptInterface(BaseFragment fragment) {
        mFragment = fragment;
        mContext = mFragment.getActivity().getApplicationContext();
        mAppConfig = AppPrefs.getInstance(mContext);
        // The hosting activity, not the application context, decides the activity type
        Context host = mFragment.getActivity();
        if (host instanceof BaseActivity) {
            mActivity = (BaseActivity) host;
            if (mActivity.getCurrFragment() instanceof CommWebFragment)
                mWebFragment = (CommWebFragment) mActivity.getCurrFragment();
        }
        if (host instanceof MainActivity) {
            mMainActivity = (MainActivity) host;
        }
    }

    @JavascriptInterface
    public void toBirthday() {
        // Logged-in users go straight to DynamicActivity via the application context, hence the
        // NEW_TASK flag; others are sent to the login screen instead, and the toBirthday event is
        // logged in both cases.
        if (mAppConfig.isLoggedIn()) {
            mContext.startActivity(new Intent(mContext, DynamicActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            LoginActivity.launchLogin(mActivity);
        }
        MobclickAgent.onEvent(mActivity, "toBirthday");
    }

    @JavascriptInterface
    public void toBirthday(String params) throws JSONException {
        // new JSONObject throws JSONException on malformed params before anything is launched;
        // optString yields an empty string for a missing key, so the extra event below is skipped
        // when event_id is absent.
        JSONObject json = new JSONObject(params);
        String event_id = json.optString("event_id");
        String um_title = json.optString("um_title");
        // Delegates navigation and its fixed event, so one call logs toBirthday and, when present,
        // event_id as well.
        toBirthday();
        if (!TextUtils.isEmpty(event_id)) {
            MobclickAgent.onEvent(mContext, event_id, um_title);
        }
    }

    @JavascriptInterface
    public void toBrandCoupon(String params) throws JSONException {
        // Copies six coupon fields from the JSON into a fresh CouponItemData; missing keys become
        // empty strings, not null. Unlike most params methods, no event_id event is sent here.
        CouponItemData data = new CouponItemData();
        JSONObject json = new JSONObject(params);
        String id = json.optString("id");
        String name = json.optString("name");
        String description = json.optString("description");
        String image_path = json.optString("image_path");
        String market_price = json.optString("market_price");
        String price = json.optString("price");
        data.id = id;
        data.name = name;
        data.description = description;
        data.image_path = image_path;
        data.market_price = market_price;
        data.price = price;
        CommFragmentActivityOld.startCouponBuys(mActivity, data, 1);
        MobclickAgent.onEvent(mActivity, "toBrandCoupon");
    }

    @JavascriptInterface
    public void toCouponStore() {
        CommFragmentActivityOld.startCouponInfo(mContext, 0);
        MobclickAgent.onEvent(mActivity, "toCouponStore");
    }

    @JavascriptInterface
    public void toCouponStore(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        String event_id = json.optString("event_id");
        String um_title = json.optString("um_title");
        // Delegates to the no-argument overload, which opens the coupon page from the application
        // context and logs toCouponStore.
        toCouponStore();
        if (!TextUtils.isEmpty(event_id)) {
            MobclickAgent.onEvent(mContext, event_id, um_title);
        }
    }

    @JavascriptInterface
    public void toExternalUrl(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        // A missing e_url becomes an empty string, so Uri.parse receives an empty string and the
        // VIEW intent carries an empty data URI.
        String url = json.optString("e_url");
        String event_id = json.optString("event_id");
        String um_title = json.optString("um_title");
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no installed app handles the URI, startActivity throws ActivityNotFoundException and
        // neither analytics call after it runs.
        mContext.startActivity(intent);
        MobclickAgent.onEvent(mActivity, "toExternalUrl");
        if (!TextUtils.isEmpty(event_id)) {
            MobclickAgent.onEvent(mContext, event_id, um_title);
        }
    }

    @JavascriptInterface
    public void toInternalUrl(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        // getString makes i_url mandatory: without it a JSONException is thrown before any branch
        // runs; every other key is optional and defaults to an empty string.
        String i_url = json.getString("i_url");
        String i_title = json.optString("title");
        String e_title = json.optString("e_title");
        String needs_login = json.optString("needs_login");
        String title_bar_type = json.optString("title_bar_type");
        String event_id = json.optString("event_id");
        String event_params = json.optString("event_params");
        String um_title = json.optString("um_title");
        String timestamp = json.optString("timestamp");
        // Only the exact string "1" requires login; in that case the user is sent to login and
        // none of the navigation, record keeping or analytics below runs.
        if ("1".equals(needs_login) && !mAppConfig.isLoggedIn()) {
            LoginActivity.launchLogin(mActivity);
        } else {
            // optString never returns null, so the switch cannot throw; a missing title_bar_type
            // is "" and falls to the default branch, the same as "0". Example: {"i_url":"/a"}
            // opens a CommWebFragment for "/a" plus request parameters, with an empty title and no
            // login check.
            switch (title_bar_type) {
                case "2":
                    // Type 2 passes the raw i_url, without the AppPrefs request parameters that
                    // the other two branches append.
                    CommFragmentActivity.start(mContext, BreadShopFragment.newInstance(i_url));
                    break;
                case "1":
                    // Built from and started on mActivity, so this branch needs a host activity;
                    // the URL gets request parameters appended, and check_login mirrors
                    // needs_login being "1".
                    Intent intent = new Intent(mActivity, MapActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", DeviceInfo.buildUrlWithParams(i_url, mAppConfig.buildRequestParams()));
                    bundle.putString("needid", null);
                    bundle.putString("checktype", "蛋糕二级页面");
                    bundle.putString("e_title", e_title);
                    bundle.putBoolean("check_login", !TextUtils.isEmpty(needs_login) && "1".equals(needs_login));
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                    break;
                case "0":
                default:
                    // Appends the AppPrefs request parameters to i_url before it is handed to the
                    // web fragment.
                    Bundle params2 = mAppConfig.buildRequestParams();
                    i_url = DeviceInfo.buildUrlWithParams(i_url, params2);

                    CommWebFragment fragment = CommWebFragment.newInstance(i_url, i_title, e_title, !TextUtils.isEmpty(needs_login) && "1".equals(needs_login));
                    CommFragmentActivity.start(mContext, fragment);

                    break;
            }
            // Event tuple handed to AppPrefs.addRecord only on the non-login path; absent keys are
            // stored as empty strings.
            HashMap<String, String> hm = new HashMap<>();
            hm.put("event_id", event_id);
            hm.put("event_params", event_params);
            hm.put("um_title", um_title);
            hm.put("timestamp", timestamp);
            AppPrefs.addRecord(hm);
            // i_title serves as the label of the fixed toInternalUrl event.
            MobclickAgent.onEvent(mActivity, "toInternalUrl", i_title);
            if (!TextUtils.isEmpty(event_id)) {
                MobclickAgent.onEvent(mContext, event_id, um_title);
            }
        }
    }

    @JavascriptInterface
    public void toProductInfo(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        String id = json.optString("p_id");
        String name = json.optString("p_name");
        String cat_id = json.optString("cat_id");
        String event_id = json.optString("event_id");
        String event_params = json.optString("event_params");
        String um_title = json.optString("um_title");
        String timestamp = json.optString("timestamp");
        // Only cat_id "2" opens the bread product page; any other value, including a missing one,
        // opens ProductInfoActivity with a fixed category label.
        if ("2".equals(cat_id)) {
            CommFragmentActivityOld.startProductInfoBread(mActivity, id, name, null, 100, 500);
        } else {
            ProductInfoActivity.launch(mContext, id, name, "甜品");
        }
        HashMap<String, String> hm = new HashMap<>();
        hm.put("event_id", event_id);
        hm.put("event_params", event_params);
        hm.put("um_title", um_title);
        hm.put("timestamp", timestamp);
        AppPrefs.addRecord(hm);
        // Second map, separate from the stored record, carries product_name and page_type "h5" as
        // attributes of the click_product_info event.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("product_name", name);
        map.put("page_type", "h5");
        MobclickAgent.onEvent(mActivity, "click_product_info", map);
        if (!TextUtils.isEmpty(event_id)) {
            MobclickAgent.onEvent(mContext, event_id, um_title);
        }
    }

    @JavascriptInterface
    public void toTopicInfo(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        String id = json.optString("t_id");
        String name = json.optString("t_name");
        String event_id = json.optString("event_id");
        String um_title = json.optString("um_title");
        // Starts from the AppPrefs request parameters and adds topic_id, then builds the topic
        // page URL under the current API environment's base URL; the page opens in a
        // CommWebFragment with login checking off.
        Bundle bundle = mAppConfig.buildRequestParams();
        bundle.putString("topic_id", id);
        String url = DeviceInfo.buildPageUrl(ApiClient2.getInstance(mContext).getEnv().getBaseUrl(), "apph5", "topic", bundle);
        CommFragmentActivity.start(mContext, CommWebFragment.newInstance(url, name, "TopicInfo", false));
        MobclickAgent.onEvent(mActivity, "toTopicInfo", name);
        if (!TextUtils.isEmpty(event_id)) {
            MobclickAgent.onEvent(mContext, event_id, um_title);
        }
    }

    @JavascriptInterface
    public void toBrandList(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        // brand_cat is forwarded as the cat_id extra; title and brandid are put explicitly as
        // null, so BrandActivity receives those keys with no value.
        String cat_id = json.optString("brand_cat");
        String event_id = json.optString("event_id");
        String um_title = json.optString("um_title");
        Intent intent = new Intent(mContext, BrandActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", null);
        bundle.putString("brandid", null);
        bundle.putString("cat_id", cat_id);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        MobclickAgent.onEvent(mContext, "click_brand_list");

        if (!TextUtils.isEmpty(event_id)) {
            MobclickAgent.onEvent(mContext, event_id, um_title);
        }
    }

    @JavascriptInterface
    public void toBrandInfo(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        String b_id = json.optString("b_id");
        String b_name = json.optString("b_name");
        String g_id = json.optString("g_id");
        String t_id = json.optString("t_id");
        String t_name = json.optString("t_name");
        String b_cat = json.optString("b_cat");
        String event_id = json.optString("event_id");
        String event_params = json.optString("event_params");
        String um_title = json.optString("um_title");
        String timestamp = json.optString("timestamp");

        Intent intent = new Intent(mContext, SearchActivity.class);
        Bundle bundle = new Bundle();
        // Opens the search screen filtered by brand, ground, classification and category; an empty
        // b_name becomes a null title, while the other ids pass through as given, empty strings
        // included.
        bundle.putString("title", (TextUtils.isEmpty(b_name)) ? null : b_name);
        bundle.putString("brandid", b_id);
        bundle.putString("tags_name", "");
        bundle.putString("ground_id", g_id);
        bundle.putString("classifyid", t_id);
        bundle.putString("classifyname", t_name);
        bundle.putString("cat_id", b_cat);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);

        HashMap<String, String> hm = new HashMap<>();
        hm.put("event_id", event_id);
        hm.put("event_params", event_params);
        hm.put("um_title", um_title);
        hm.put("timestamp", timestamp);
        AppPrefs.addRecord(hm);
        MobclickAgent.onEvent(mContext, "toBrandInfo", b_name);

        if (!TextUtils.isEmpty(event_id)) {
            MobclickAgent.onEvent(mContext, event_id, um_title);
        }
    }

    @JavascriptInterface
    public void doLogin() {
        // Inside a captured CommWebFragment the fragment handles the redirect itself; otherwise
        // the login screen is launched from mActivity.
        if (mWebFragment != null) {
            mWebFragment.redirectToLogin();
        } else {
            LoginActivity.launchLogin(mActivity);
        }
    }

    @JavascriptInterface
    public void doLogin(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        String event_id = json.optString("event_id");
        String um_title = json.optString("um_title");
        // Runs the login routing first, then adds the optional event_id event.
        doLogin();
        if (!TextUtils.isEmpty(event_id)) {
            MobclickAgent.onEvent(mContext, event_id, um_title);
        }
    }

    @JavascriptInterface
    public void toOrderInfo(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        String order_id = json.optString("order_id");
        String event_id = json.optString("event_id");
        String um_title = json.optString("um_title");
        // Passes no order data object, only order_id, through the application context.
        CommFragmentActivityOld.startOrderInfoPage(mContext, (OrderInfoData) null, order_id);
        MobclickAgent.onEvent(mActivity, "click_web_order_info");
        if (!TextUtils.isEmpty(event_id)) {
            MobclickAgent.onEvent(mContext, event_id, um_title);
        }
    }

    @JavascriptInterface
    public void toClientComment(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        String event_id = json.optString("event_id");
        String um_title = json.optString("um_title");
        // order_lst_info is mandatory; its text is parsed by JsonParser and cast to ApiResponse,
        // and the cast throws ClassCastException if the parser returns a different type.
        ApiResponse res = (ApiResponse) JsonParser.parse(json.getString("order_lst_info"));
        OrderInfoData data = OrderInfoData.parser(res);
        CommFragmentActivityOld.startAddOrderComment(mActivity, data);
        // The hosting page is closed after the comment screen opens, but only when it was a
        // CommWebFragment host and the activity is not already finishing.
        if (mActivity != null && mWebFragment != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
        MobclickAgent.onEvent(mActivity, "click_web_order_comment");
        if (!TextUtils.isEmpty(event_id)) {
            MobclickAgent.onEvent(mContext, event_id, um_title);
        }
    }

    @JavascriptInterface
    public void toMyCoupons(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        String coupon_type = json.optString("coupon_type");
        String event_id = json.optString("event_id");
        String um_title = json.optString("um_title");
        // Values "1", "2" and "3" each open the member coupon page with their own argument and
        // event; any other value opens nothing but still reaches the finish and event_id steps
        // below.
        switch (coupon_type) {
            case "1":
                CommFragmentActivityOld.startMemberCoupons(mContext, 20);
                MobclickAgent.onEvent(mActivity, "click_web_wallet_brand");
                break;
            case "2":
                CommFragmentActivityOld.startMemberCoupons(mContext, 30);
                MobclickAgent.onEvent(mActivity, "click_web_wallet_coupon");
                break;
            case "3": {
                CommFragmentActivityOld.startMemberCoupons(mContext, 10);
                MobclickAgent.onEvent(mActivity, "click_web_wallet_balance");
                break;
            }
        }
        if (mActivity != null && mWebFragment != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
        if (!TextUtils.isEmpty(event_id)) {
            MobclickAgent.onEvent(mContext, event_id, um_title);
        }
    }

    @JavascriptInterface
    public void toBindCoupon() {
        CommFragmentActivityOld.startWodeBindPage(mActivity, 10);
        // mWebFragment is only ever set after mActivity was set, so a non-null fragment implies a
        // non-null host here.
        if (mWebFragment != null) {
            mActivity.finish();
        }
        MobclickAgent.onEvent(mActivity, "click_web_wallet_bind");
    }

    @JavascriptInterface
    public void toBindCoupon(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        String event_id = json.optString("event_id");
        String um_title = json.optString("um_title");
        toBindCoupon();
        if (!TextUtils.isEmpty(event_id)) {
            MobclickAgent.onEvent(mContext, event_id, um_title);
        }
    }

    @JavascriptInterface
    public void breadMapCallback(String params) throws JSONException {
        // The map activity is finished before the JSON is parsed, so a malformed params string
        // still closes it and then throws.
        mActivity.finish();
        JSONObject json = new JSONObject(params);
        final String addr = json.optString("addr");
        String lng = json.optString("lng");
        String lat = json.optString("lat");
        String event_id = json.optString("event_id");
        String um_title = json.optString("um_title");
        if (!TextUtils.isEmpty(addr)) {
            mActivity.showToast("位置更改成功");
        }
        ClientInfo info = RequestUtils.getClientInfo();
        // A missing lng or lat is "", and Double.parseDouble throws NumberFormatException, leaving
        // the address view and event_id untouched. Example: lng "121.47", lat "31.23" sets the
        // shared ClientInfo location to (121.47, 31.23).
        info.setLocation(Double.parseDouble(lng), Double.parseDouble(lat));
        // addressView is a static field shared across BreadShopFragment instances; the text update
        // is posted to the UI thread because bridge calls run on a background thread.
        if (BreadShopFragment.addressView != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BreadShopFragment.addressView.setText(addr);
                }
            });
        }
        if (!TextUtils.isEmpty(event_id)) {
            MobclickAgent.onEvent(mContext, event_id, um_title);
        }
    }

    @JavascriptInterface
    public void nearbyShopMapCallback(String params) throws JSONException {
        mActivity.finish();
        JSONObject json = new JSONObject(params);
        String addr = json.optString("addr");
        String lng = json.optString("lng");
        String lat = json.optString("lat");
        String event_id = json.optString("event_id");
        String um_title = json.optString("um_title");
        // Writes the address to a static GPSInfoService field and saves lng and lat as strings
        // before parsing them, so both are updated even when the parse below fails.
        GPSInfoService.currentAddress = addr;
        mAppConfig.saveLocation(lng, lat);
        ClientInfo info = RequestUtils.getClientInfo();
        info.setLocation(Double.parseDouble(lng), Double.parseDouble(lat));
        // listener is a static field dereferenced without a check, so it must be set or a
        // NullPointerException is thrown; tab index 2 is selected after the location changes.
        MainTabFragment.listener.onTabSelected(2);
        if (!TextUtils.isEmpty(event_id)) {
            MobclickAgent.onEvent(mContext, event_id, um_title);
        }
    }

    @JavascriptInterface
    public void showShareButton(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        // All six share fields use getString, so a page that omits any one of them gets a
        // JSONException and no share info is set.
        final String title = json.getString("title");
        final String content = json.getString("content");
        final String tlContent = json.getString("timeline_content");
        final String cUrl = json.getString("target_url");
        final String iUrl = json.getString("img_url");
        final String channel = json.getString("channel");
        String event_id = json.optString("event_id");
        String um_title = json.optString("um_title");
        // Without a captured CommWebFragment the share data is dropped; with one, it is applied on
        // the UI thread.
        if (mWebFragment != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebFragment.setShareInfo(title, content, tlContent, cUrl, iUrl, channel);
                }
            });
        }
        if (!TextUtils.isEmpty(event_id)) {
            MobclickAgent.onEvent(mContext, event_id, um_title);
        }
    }

    @JavascriptInterface
    public void toShare(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        final String title = json.getString("title");
        final String content = json.getString("content");
        final String tlContent = json.getString("timeline_content");
        final String cUrl = json.getString("target_url");
        final String iUrl = json.getString("img_url");
        final String channel = json.getString("channel");
        String event_id = json.optString("event_id");
        String um_title = json.optString("um_title");
        // Unlike showShareButton this needs no web fragment, but it needs mActivity for both
        // runOnUiThread and show2; the popup itself is created with the application context.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharePopupWindow sharePopupWindow = SharePopupWindow.create(mContext, title, content,
                        tlContent, cUrl, iUrl, channel);
                sharePopupWindow.show2(mActivity);
            }
        });
        if (!TextUtils.isEmpty(event_id)) {
            MobclickAgent.onEvent(mContext, event_id, um_title);
        }
    }

    @JavascriptInterface
    public void toBindPone(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        // phone is mandatory; the bind screen starts from the application context, and the web
        // host is closed only when a CommWebFragment was captured.
        String phone = json.getString("phone");
        String event_id = json.optString("event_id");
        String um_title = json.optString("um_title");
        LoginActivity.launchBind(mContext, phone);
        if (mWebFragment != null) {
            mActivity.finish();
        }
        MobclickAgent.onEvent(mContext, "click_web_bind");
        if (!TextUtils.isEmpty(event_id)) {
            MobclickAgent.onEvent(mContext, event_id, um_title);
        }
    }

    @JavascriptInterface
    public void toTagInfo(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        String g_id = json.optString("g_id");
        String t_id = json.optString("t_id");
        String t_name = json.optString("t_name");
        String event_id = json.optString("event_id");
        String um_title = json.optString("um_title");
        // Uses the same SearchActivity extras as toBrandInfo, but with no brand or title and
        // cat_id fixed to "1".
        Intent intent = new Intent(mContext, SearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", null);
        bundle.putString("brandid", null);
        bundle.putString("tags_name", "");
        bundle.putString("ground_id", g_id);
        bundle.putString("classifyid", t_id);
        bundle.putString("classifyname", t_name);
        bundle.putString("cat_id", "1");
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);

        MobclickAgent.onEvent(mContext, "click_search_tag");
        if (!TextUtils.isEmpty(event_id)) {
            MobclickAgent.onEvent(mContext, event_id, um_title);
        }
    }

    @JavascriptInterface
    public void toDessertLibrary() {
        // Opens SearchActivity with empty brand, tag and ground filters and without classification
        // or cat_id extras; this overload sends no analytics event.
        Intent intent = new Intent(mContext, SearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", null);
        bundle.putString("brandid", null);
        bundle.putString("tags_name", "");
        bundle.putString("ground_id", "");
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void toDessertLibrary(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        String event_id = json.optString("event_id");
        String um_title = json.optString("um_title");
        // The params overload only adds the optional event_id event to the plain search launch.
        toDessertLibrary();
        if (!TextUtils.isEmpty(event_id)) {
            MobclickAgent.onEvent(mContext, event_id, um_title);
        }
    }

}
