/*
 * Singleton that reports device and app facts (model, telephony device id, version name, manifest
 * meta-data), plus static helpers that build request URLs and check phone numbers. getInstance
 * stores the application context and package manager that the instance methods use, while the
 * static helpers need neither. Model, device id and version are looked up once and cached in
 * fields, but a cached value that is empty or null is looked up again on the next call. The static
 * debug flag turns on Log.d output of each looked-up value.
 */
package com.privino.cake;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceInfo {
    private static DeviceInfo instance;
    private Context appContext;
    private PackageManager packageManager;
    private static boolean debugEnabled;
    private String deviceModel;
    private String deviceId;
    private String appVersion;
    private int versionCode;
    private static final String TAG;

    private DeviceInfo() {
        versionCode = -1;
    }

    public static DeviceInfo getInstance(Context appContext) {
        if (instance.appContext == null) {
            instance.appContext = appContext.getApplicationContext();
        }
        if (instance.packageManager == null) {
            instance.packageManager = instance.appContext.getPackageManager();
        }

        return instance;
    }

    public DeviceInfo setDebug(boolean debug) {
        if (debug) {
            debugEnabled = true;
        } else {
            debugEnabled = false;
        }
        return instance;
    }

    public static String buildUrlWithParams(String url, Bundle params) {
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append(url.contains("?") ? (url.endsWith("?") ? "" : "&") : "?");

        try {
            boolean isNeedAnd = false;
            // isNeedAnd puts '&' only between pairs, so the result has no trailing separator.
            for (String key : params.keySet()) {
                if (isNeedAnd) {
                    sb.append("&");
                } else {
                    isNeedAnd = true;
                }
                String value = params.getString(key);
                if (TextUtils.isEmpty(value)) {
                    value = "";
                }
                sb.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    public static String buildMapiUrl(String url, String method, Bundle params) {
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (!url.endsWith("/")) {
            sb.append("/");
        }
        String[] parts = method.split("\\.");
        sb.append("mapi/");
        sb.append(parts[0]);
        sb.append("?action=");
        sb.append(parts[1]).append("&");
        try {
            String key;
            // The update clause appends a pair only after the body has called next(), so key is
            // always set before it is used.
            for (Iterator itr = params.keySet().iterator(); itr.hasNext(); sb.append(key).append("=")
                    .append(URLEncoder.encode(params.getString(key), "UTF-8")).append("&")) {
                key = (String) itr.next();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Builds url/method/page/<page>? followed by key=value& for each parameter, so with no
     * parameters the result ends in '?'. As in buildMapiUrl, values must be non-null Strings.
     */
    public static String buildPageUrl(String url, String method, String page, Bundle params) {
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (!url.endsWith("/")) {
            sb.append("/");
        }
        sb.append(method).append("/page").append("/").append(page).append("?");

        try {
            String key;
            for (Iterator itr = params.keySet().iterator(); itr.hasNext(); sb.append(key).append("=")
                    .append(URLEncoder.encode(params.getString(key), "UTF-8")).append("&")) {
                key = (String) itr.next();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static String buildFoundUrl(String url, String method, String page, Bundle params) {
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (!url.endsWith("/")) {
            sb.append("/");
        }
        sb.append(method).append("/found").append("/").append(page).append("?");

        try {
            String key;
            for (Iterator itr = params.keySet().iterator(); itr.hasNext(); sb.append(key).append("=")
                    .append(URLEncoder.encode(params.getString(key), "UTF-8")).append("&")) {
                key = (String) itr.next();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Returns defaultVal when the package lookup fails, when there is no meta-data, or when the
     * entry is missing or not a String, since Bundle.getString returns null for other types.
     */
    public String getMetaValue(String name, String defaultVal) {
        String val;
        boolean isDefault = false;
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(appContext
                    .getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null && ai.metaData.getString(name) != null) {
                val = ai.metaData.getString(name);
            } else {
                val = defaultVal;
                isDefault = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            val = defaultVal;
            isDefault = true;
        }

        if (debugEnabled) {
            Log.d(TAG + "[getMetaValue]", "^o^ -- " + (isDefault ? "获取失败，默认" : "获取的") + "Meta数据：Key - " + name +
                    "，Value - " + val);
        }
        return val;
    }

    public String getDeviceModel() {
        if (!TextUtils.isEmpty(deviceModel)) {
            return deviceModel;
        }

        deviceModel = Build.MODEL;

        if (debugEnabled) {
            Log.d(TAG + "[getDeviceModel]", "^o^ -- 设备型号：" + deviceModel);
        }
        return deviceModel;
    }

    public String getDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        TelephonyManager tm = (TelephonyManager) appContext.getSystemService
                (Context.TELEPHONY_SERVICE);
        // TelephonyManager.getDeviceId can return null; in that case nothing is cached and every
        // call queries again.
        deviceId = tm.getDeviceId();
        if (debugEnabled) {
            Log.d(TAG + "[getDeviceID]", "^o^ -- 设备唯一识别码IMEI或MEID：" + deviceId);
        }
        return deviceId;
    }

    public String getAppVersion() {
        if (!TextUtils.isEmpty(appVersion)) {
            return appVersion;
        }

        try {
            // If the package lookup fails, appVersion stays null and null is returned.
            PackageInfo pi = packageManager.getPackageInfo(appContext.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            appVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (debugEnabled) {
            Log.d(TAG + "[getAppVersion]", "^o^ -- 版本号：" + appVersion);
        }
        return appVersion;
    }

    public static boolean isValidPhone(String phone) {
        // Accepts only a 1 followed by exactly ten digits; 11 digits starting with 2, or 12
        // digits, fail. A null phone throws NullPointerException from matcher.
        Pattern p = Pattern.compile("^(1)\\d{10}$");
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    static {
        instance = new DeviceInfo();
        debugEnabled = false;
        TAG = DeviceInfo.class.getSimpleName();
    }
}
