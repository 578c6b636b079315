/*
 * Singleton wrapper around one SharedPreferences file that holds session, location, city, social
 * login tokens and bind states, UI flags and small counters, each under a fixed key. The static
 * block builds the instance, but getInstance must be called with a Context before any other
 * method, because that call fills in the preferences and the shared DeviceInfo. Every setter
 * commits its own editor, so the value is on disk when the call returns. buildRequestParams merges
 * stored values with DeviceInfo data into the common request parameters, and a static in-memory
 * list holds the latest records.
 */
package com.privino.cake;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;

public class AppPrefs {
    private static AppPrefs instance;
    private Context appContext;
    private SharedPreferences prefs;
    private DeviceInfo deviceInfo;
    private static String TAG;
    /**
     * Kept in memory only, never saved to preferences; addRecord keeps it at 10 entries at most,
     * oldest at the front.
     */
    public static final LinkedList<HashMap<String, String>> recentRecords;
    /**
     * Static, so calling setDebug through any reference changes logging for every caller.
     */
    private static boolean debugEnabled;

    private AppPrefs() {

    }

    public static AppPrefs getInstance(Context appContext) {
        // Only the first non-null context is kept, and later arguments are ignored for these
        // fields; storing the application context keeps a passed Activity from being held. A null
        // context on the first call throws NullPointerException.
        if (instance.appContext == null) {
            instance.appContext = appContext.getApplicationContext();
        }

        if (instance.prefs == null) {
            // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
            instance.prefs = instance.appContext.getSharedPreferences(
                    "dgss_config", 0);
        }

        if (instance.deviceInfo == null) {
            instance.deviceInfo = DeviceInfo.getInstance(instance.appContext);
        }

        return instance;
    }

    /**
     * Returns the singleton so calls can be chained after getInstance.
     */
    public AppPrefs setDebug(boolean debug) {
        if (debug) {
            debugEnabled = true;
        } else {
            debugEnabled = false;
        }
        return instance;
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public Bundle buildRequestParams() {
        Bundle params = new Bundle();
        params.putString("device_type", "android");
        params.putString("device_module", deviceInfo.getDeviceModel());
        params.putString("device_no", deviceInfo.getDeviceId());
        params.putString("appv", deviceInfo.getAppVersion());
        params.putString("apiv", "1");
        params.putString("channel_no", deviceInfo.getMetaValue("UMENG_CHANNEL", "AM0_ERROR"));
        // getLocation()[0] is the stored longitude and [1] the latitude; both are empty strings
        // until saveLocation has run.
        params.putString("loc[lng]", this.getLocation()[0]);
        params.putString("loc[lat]", this.getLocation()[1]);
        //返回城市的ID以及城市的名称
        params.putString("city_id", this.getCity()[0]);
        params.putString("city_name", this.getCity()[1]);
        // An empty token is sent when no user is logged in or after clearSession.
        params.putString("token", this.getToken());

        return params;
    }

    /**
     * 保存最近的记录，最多保留10条
     */
    public static void addRecord(HashMap<String, String> data) {
        // Example: with 10 records held, adding one drops the oldest, so the size stays 10.
        if (recentRecords.size() >= 10) {
            recentRecords.removeFirst();
        }
        recentRecords.add(data);
    }

    public int getEnvType() {
        // -1 means no environment type has been saved.
        return prefs.getInt("env_type", -1);
    }

    /**
     * 保存城市
     */

    public void saveCity(String city_id, String city_name) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("city_id", city_id);
        editor.putString("city_name", city_name);
        editor.commit();
    }

    /**
     * Returns {id, name}; each is an empty string when no city has been saved.
     */
    public String[] getCity() {
        String city_id = prefs.getString("city_id", "");
        String city_name = prefs.getString("city_name", "");
        return new String[]{city_id, city_name};
    }

    /**
     * 保存定位时间
     */

    public void setLocationTime(long cur_time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("location_time", cur_time);
        editor.commit();
    }

    public long getLocationTime() {
        // 0 means no location time has been saved yet.
        return prefs.getLong("location_time", 0);
    }

    public void saveLocation(String lon, String lat) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("loc[lon]", lon);
        editor.putString("loc[lat]", lat);
        editor.commit();
    }

    /**
     * Returns {longitude, latitude}, the same order saveLocation takes them in.
     */
    public String[] getLocation() {
        String lon = prefs.getString("loc[lon]", "");
        String lat = prefs.getString("loc[lat]", "");

        return new String[]{lon, lat};
    }


    /**
     * 原始地址
     *
     */
    public void saveOriginalLocation(String lon, String lat, String add) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("originalloc[lon]", lon);
        editor.putString("originalloc[lat]", lat);
        editor.putString("originaladd", add);
        editor.commit();
    }

    public String[] getOriginalLocation() {
        String lon = prefs.getString("originalloc[lon]", "");
        String lat = prefs.getString("originalloc[lat]", "");
        // Unlike the coordinates, the address falls back to a non-empty placeholder text, so
        // callers have something to show before any address is saved.
        String add = prefs.getString("originaladd", "正在定位当前位置...");
        return new String[]{lon, lat, add};
    }

    /**
     * 清空登录信息
     */
    public void clearSession() {
        // Each step commits on its own. The token is cleared first, and the token is the only
        // value isLoggedIn checks.
        this.setToken("");
        this.setLoginType(-1);
        this.setUid("");
        this.setUserName("");
        this.setPassword("");
    }

    /**
     * 保存用户登陆token
     */
    public boolean setToken(String token) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("token", token);
        editor.commit();
        // Returns true whatever commit reports.
        return true;
    }

    /**
     * 获取用户登陆token
     */
    public String getToken() {
        return prefs.getString("token", "");
    }

    /**
     * 保存用户登陆方式
     */
    public void setLoginType(int type) {
        SharedPreferences.Editor editor = prefs.edit();
        // getLoginType reads this same key and gives -1 when it is unset, the same value
        // clearSession writes.
        editor.putInt("login_token", type);
        editor.commit();

    }

    /**
     * 获取用户登陆方式
     *
     */
    public int getLoginType() {
        return prefs.getInt("login_token", -1);
    }

    /**
     * 保存用户登陆uid
     */
    public void setUid(String uid) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("uid", uid);
        editor.commit();
    }

    /**
     * 获取用户登陆uid
     */
    public String getUid() {
        return prefs.getString("uid", "");
    }

    /**
     * 保存用户登陆用户名
     */
    public void setUserName(String userName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_name", userName);
        editor.commit();
    }

    /**
     * 获取用户登陆用户名
     */
    public String getUserName() {
        return prefs.getString("user_name", "");
    }

    /**
     * 用户登陆密码不存入本地，只清除以前存下的密码
     */
    public void setPassword(String password) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("password");
        editor.commit();
    }

    /**
     * 获取用户登陆密码
     */
    public String getPassword() {
        // Returns an empty string once setPassword has removed the key.
        return prefs.getString("password", "");
    }

    /**
     * 保存用户微信绑定
     *
     */
    public void setWxBindStatus(int id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("wx_bind_status", id);
        editor.commit();
    }

    public int getWxBindStatus() {
        // -1 marks a bind status that was never saved, for this and the WB and QQ getters alike.
        return prefs.getInt("wx_bind_status", -1);
    }

    /**
     * 微博绑定
     */
    public void setWbBindStatus(int id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("wb_bind_status", id);
        editor.commit();
    }

    public int getWbBindStatus() {
        return prefs.getInt("wb_bind_status", -1);
    }

    /**
     * QQ绑定
     */
    public void setQqBindStatus(int status) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("qq_bind_status", status);
        editor.commit();
    }

    public int getQqBindStatus() {
        return prefs.getInt("qq_bind_status", -1);
    }

    /**
     * 保存设置用户信息的时间
     *
     */
    public void saveUserInfoTime() {
        SharedPreferences.Editor editor = prefs.edit();
        // Stores the current wall-clock time in milliseconds under this key, not a status code.
        editor.putLong("user_info_status", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * 保存验证码操作
     *
     */
    public void setVerifyActionType(int type) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("verify_action_type", type);
        editor.commit();
    }

    /**
     * 更新购物车
     */
    public void setCartCount(int counts) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("cart_counts", counts);
        editor.commit();
    }

    public int getCartCount() {
        // 0 when no count has been saved.
        return prefs.getInt("cart_counts", 0);
    }

    public void setWxCode(String code) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("wx_code", code);
        editor.commit();
    }

    public String getWxCode() {
        String code = prefs.getString("wx_code", "");

        if (debugEnabled) {
            Log.d(TAG + "[getWXCode]",
                    "^o^ -- 获取的保存的微信临时Code是：" + code);
        }

        return code;
    }

    public void setWxToken(String token) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("wx_token", token);
        editor.commit();
    }

    public void setWxRefreshToken(String refresh_token) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("wx_refresh_token", refresh_token);
        editor.commit();
    }

    public void setWxOpenId(String open_id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("wx_open_id", open_id);
        editor.commit();
    }

    public void setWxExpiresIn(int expires_in) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("wx_expires_in", expires_in);
        editor.commit();
    }

    public void setQqToken(String qq_token) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("qq_token", qq_token);
        editor.commit();
    }

    public void setQqOpenId(String qq_open_id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("qq_open_id", qq_open_id);
        editor.commit();
    }

    public void setWbToken(String wb_token) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("wb_token", wb_token);
        editor.commit();
    }

    /**
     * 保存微信支付后的订单状态，1 表示已支付
     */
    public void setOrderStatus(int status) {
        SharedPreferences.Editor editor = prefs.edit();
        // Any value other than 1 is stored as 0, so only two states are ever written.
        editor.putInt("order_status", status == 1 ? 1 : 0);
        editor.commit();
    }

    public boolean isOrderPaid() {
        // The default -1 and a stored 0 both read as unpaid.
        int r = prefs.getInt("order_status", -1);
        return r == 1;
    }

    /**
     * 保存历史记录
     */
    public void setHistory(String history) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("history", history);
        editor.commit();

    }

    /**
     * 获取历史记录
     */
    public String getHistory() {
        return prefs.getString("history", "");
    }

    /**
     * 是否启用声音
     */
    public void setSoundEnabled(boolean open) {
        SharedPreferences.Editor editor = prefs.edit();
        // Booleans are stored as the ints 1 and 0, and readers compare with 1.
        editor.putInt("open_sound", open ? 1 : 0);
        editor.commit();
    }

    /**
     * 声音开启标志，默认开启
     */
    public boolean isSoundEnabled() {
        // Default 1, so sound counts as on until it is turned off.
        return prefs.getInt("open_sound", 1) == 1;
    }


    /**
     * 启动页面展示是否使用过
     */
    public void setSplashShown(boolean showed) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("showed_splash", showed ? 1 : 0);
        editor.commit();
    }

    public boolean isSplashShown() {
        // The default -1 reads as not shown.
        return prefs.getInt("showed_splash", -1) == 1;
    }

    /**
     * 标志已经展示过提示
     */
    public void markRedPacketTipsShown() {
        SharedPreferences.Editor editor = prefs.edit();
        // Only ever set to 1; nothing in this class resets it.
        editor.putInt("red_packet_tips", 1);
        editor.commit();
    }

    /**
     * 红包提示展示状态
     */
    public boolean isRedPacketTipsShown() {
        return prefs.getInt("red_packet_tips", 0) == 1;
    }

    /**
     * 标志已经展示过提示
     *
     */
    public void markAddrCheckTipsShown() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("addr_check_tips", 1);
        editor.commit();
    }

    /**
     * 地址校验提示展示状态
     */
    public boolean isAddrCheckTipsShown() {
        return prefs.getInt("addr_check_tips", 0) == 1;
    }

    /**
     * 地址选择提示展示状态
     */
    public boolean isAddrManageTipsShown() {
        return prefs.getInt("addr_manage_tips", 0) == 1;
    }

    /**
     * 标志已经展示过地址选择提示
     */
    public void markAddrManageTipsShown() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("addr_manage_tips", 1);
        editor.commit();
    }

    public boolean isLoggedIn(){
        String token = instance.getToken();
        // A stored empty token, as clearSession writes, counts as logged out.
        return !TextUtils.isEmpty(token);
    }

    static {
        // Runs when the class loads, so instance exists before the first getInstance call, but its
        // context and preferences stay null until that call.
        instance = new AppPrefs();
        TAG = AppPrefs.class.getSimpleName();
        recentRecords = new LinkedList<HashMap<String, String>>();
        debugEnabled = false;
    }
}
