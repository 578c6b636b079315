/*
 * Reads the user id, token and city from AppPrefs on each call, so results follow the current
 * preferences.
 */
package com.fenvatix.net.login;

import android.content.Context;
import android.text.TextUtils;

import com.privino.cake.AppPrefs;

public class LoginInfo {
    private Context context;
    private String[] cityInfo;

    public LoginInfo(Context context) {
        this.context = context;
    }

    public String getUserId() {
        String userId=AppPrefs.getInstance(context).getUid();
        return userId;
    }
    public String getToken() {
        String token=AppPrefs.getInstance(context).getToken();
        return token;
    }
    public String[] getCityInfo() {
        cityInfo=AppPrefs.getInstance(context).getCity();
        // A null array or an empty first entry is replaced with two empty strings, so in that case
        // callers get indexes 0 and 1.
        if(cityInfo==null||TextUtils.isEmpty(cityInfo[0])){
        	cityInfo=new String[2];
        	cityInfo[0]="";
        	cityInfo[1]="";        	
        }
        return cityInfo;
    }
}
