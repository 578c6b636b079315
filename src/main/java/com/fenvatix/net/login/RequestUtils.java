/*
 * Builds the common parameters sent with requests: device type and model, device number, app and
 * API versions, channel, location, city and user id, plus the token in addCommonParams. buildQuery
 * returns them URL-encoded as a query string followed by the caller's pairs, while addCommonParams
 * inserts them unencoded at the front of the caller's lists. Both use static ClientInfo and
 * LoginInfo instances created on first use, so the first context given to getLoginInfo is the one
 * kept.
 */
package com.fenvatix.net.login;

import android.content.Context;

import java.net.URLEncoder;
import java.util.ArrayList;

public class RequestUtils {
    private static ClientInfo clientInfo;
    private static LoginInfo loginInfo;

    public static ClientInfo getClientInfo() {
        if (clientInfo == null)
            clientInfo = new ClientInfo();
        return clientInfo;
    }

    public static LoginInfo getLoginInfo(Context context) {
        if (loginInfo == null)
            loginInfo = new LoginInfo(context);
        return loginInfo;
    }
	
	public static String buildQuery(Context context,String[] parms, String[] values) {
		StringBuilder sb = new StringBuilder();
		ClientInfo clientinfo = RequestUtils.getClientInfo();
		// Each encoded value must be non-null, because URLEncoder.encode throws on null; without a
		// charset it uses the platform default encoding.
		sb.append("device_type")
				.append("=")
				.append(URLEncoder.encode(clientinfo.getDeviceType()))
				.append("&");
		sb.append("device_module")
				.append("=")
				.append(URLEncoder.encode(clientinfo.getDeviceModel()))
				.append("&");
		sb.append("device_no").append("=")
				.append(URLEncoder.encode(clientinfo.getDeviceNo()))
				.append("&");
		sb.append("appv").append("=")
				.append(URLEncoder.encode(clientinfo.getAppVersion()))
				.append("&");
		sb.append("apiv").append("=")
				.append(URLEncoder.encode(clientinfo.getApiVersion()))
				.append("&");
		sb.append("channel_no").append("=")
				.append(URLEncoder.encode(clientinfo.getChannel()))
				.append("&");
		
		// Coordinates are appended unencoded as Java double text, for example 0.0 before
		// setLocation is called.
		sb.append("loc[lng]").append("=")
				.append(clientinfo.longitude+"").append("&");
		sb.append("loc[lat]").append("=")
		    	.append(clientinfo.latitude+"").append("&");
		String[] cityInfo=RequestUtils.getLoginInfo(context).getCityInfo();
		sb.append("city_id").append("=")
		    	.append(URLEncoder.encode(cityInfo[0])).append("&");
		sb.append("city_name").append("=")
		    	.append(URLEncoder.encode(cityInfo[1])).append("&");   
		LoginInfo loginInfoData= RequestUtils.getLoginInfo(context);
		sb.append("user_id").append("=")
				.append(URLEncoder.encode(loginInfoData.getUserId()))
				.append("&");
		// values must be at least as long as parms, and a null value is written back into the
		// caller's array as an empty string. Each pair, the last included, ends with &: parms
		// {"page"} with values {null} appends page=&.
		if (parms != null) {
			for (int i = 0; i < parms.length; i++) {
				if (values[i] == null)
					values[i] = "";
				sb.append(parms[i]).append("=")
						.append(URLEncoder.encode(values[i])).append("&");
			}			
		}
		return sb.toString();
	}
	
	
	public static void addCommonParams(Context context,ArrayList<String> parms,ArrayList<String> values){
		ClientInfo clientinfo = RequestUtils.getClientInfo();
		ArrayList<String> clientparms=new ArrayList<String>();
		ArrayList<String> clientvalues=new ArrayList<String>();
		
		clientparms.add("device_type");
		clientvalues.add(clientinfo.getDeviceType());
		
		clientparms.add("device_module");
		clientvalues.add(clientinfo.getDeviceModel());
		
		clientparms.add("device_no");
		clientvalues.add(clientinfo.getDeviceNo());
		
		clientparms.add("appv");
		clientvalues.add(clientinfo.getAppVersion());
		
		clientparms.add("apiv");
		clientvalues.add(clientinfo.getApiVersion());
		
		clientparms.add("channel_no");
		clientvalues.add(clientinfo.getChannel());
		
		clientparms.add("loc[lng]");
		clientvalues.add(clientinfo.longitude+"");
		
		clientparms.add("loc[lat]");
		clientvalues.add(clientinfo.latitude+"");

		LoginInfo loginInfoData = RequestUtils.getLoginInfo(context);
		String[] cityInfo=loginInfoData.getCityInfo();
		
		clientparms.add("city_id");
		clientvalues.add(cityInfo[0]);
		
		clientparms.add("city_name");
		clientvalues.add(cityInfo[1]);		
		clientparms.add("user_id");
		clientvalues.add(loginInfoData.getUserId());
		
		clientparms.add("token");
		clientvalues.add(loginInfoData.getToken());
		
		
		// Inserting at index 0 puts the common pairs first: caller lists [a] and [1] become the 12
		// common names followed by a.
		parms.addAll(0,clientparms);	
		values.addAll(0,clientvalues);

		// Null values, common or the caller's, become empty strings; values must be at least as
		// long as parms.
		for (int i=0;i<parms.size();i++){
			if(values.get(i)==null){
				values.set(i, "");				
			}
		}
	}
}
