/*
 * Collects the client identity sent with requests: the app version name, the channel from manifest
 * meta-data, the device model and a device number. All four are read once, in the constructor,
 * from the application instance. The device number falls back from IMEI to the first non-loopback
 * IP address and then to ANDROID_ID. Location is not read here; callers set it through
 * setLocation, and until then it stays 0.0.
 */
package com.fenvatix.net.login;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.privino.cake.MyApplication;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**此类使用来获取设备型号、版本号、渠道号、手机详细信息的*/
public class ClientInfo{
    public final String tag="com.fenvatix.net.NetResponseHelp.ClientInfoData";  
 
    private String appVersion;   
    private String channel; 
    private String deviceModel; 
    private String deviceNo;

    public boolean hasLocation;
    public double latitude;
    public double longitude;
    
    /**
     * Longitude comes first, then latitude.
     */
    public void setLocation(double longitude,double latitude){
    	this.longitude=longitude;
    	this.latitude=latitude;
    }

    /**
     * Needs the application singleton to exist already, since the readers go through
     * MyApplication.getInstance().
     */
    public ClientInfo() {
        appVersion=readVersionName(MyApplication.getInstance());
        channel=readChannel();       
        deviceModel=readDeviceModel();
        deviceNo=readDeviceNo(MyApplication.getInstance());         
    }
    
	public String getAppVersion() {
		return this.appVersion;
	}

	public String getApiVersion() {
		return "1";
	}

	public String getDeviceType() {
		return "android";
	}

	public String getDeviceModel() {
		return this.deviceModel;
	}

	public String getDeviceNo() {
		return this.deviceNo;
	}

	public String getChannel() {
		return this.channel;
	}

    private static String readVersionName(Context context) {
        // Returned when the package lookup fails.
        String ver = "1.0.0";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(),PackageManager.GET_CONFIGURATIONS);
            ver= pinfo.versionName;
            int versioncode=pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) { 
        }
        return ver;
    }
    
    private static String readChannel() {
    	MyApplication owner=MyApplication.getInstance();
    	// If the manifest has no entry under this key, msg stays null and null is returned.
    	String msg = null;
		try {
			// 从清单文件读取渠道号
			ApplicationInfo appInfo = owner.getPackageManager().getApplicationInfo(owner.getPackageName(),
					PackageManager.GET_META_DATA);
			msg = appInfo.metaData.getString("UMENG_CHANNEL");
			if(msg!=null){
    	    	msg=msg.trim();
    	    }
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A failed package lookup gives a fixed marker string instead of null.
			msg = "Umeng_ERR";
		}   		 
		return msg;
	}  	

    private String readDeviceModel(){         
    	String device_model = android.os.Build.MODEL;//手机型号 
    	return device_model;
    }

	/** 依次尝试IMEI、本机IP地址、ANDROID_ID */
	private static String readDeviceNo(Context context) {
		// The IP address is tried only when readImei gives null, for example when getDeviceId
		// returns null or throws.
		String deviceNo_new = readImei(context);
		if (deviceNo_new == null) {
			String localIp = readLocalIp();
			if (localIp != null) {
				deviceNo_new = localIp;
			} else {
				String androidId = readAndroidId(context);
				deviceNo_new = androidId;
			}
		}
		return deviceNo_new;
	}

    private static String readLocalIp() { 
        try {
            // Returns the first non-loopback address, IPv4 or IPv6, in enumeration order, or null
            // when there is none or any exception occurs.
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements();) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                if (intf == null)
                    continue;
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr != null
                        && enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();

                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        }
        catch (Exception ex) {
           
            ex.printStackTrace();
        }
        return null;
    }

	private static String readImei(Context context) {
		String imei = null;
		{
			TelephonyManager MyTelephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				// Any exception, such as a SecurityException when the phone-state permission is
				// missing, becomes null.
				imei = MyTelephonyManager.getDeviceId();
			} catch (Exception e) {
				imei = null;
			}
		}
		return imei;
	}
    
	private static String readAndroidId(Context context) {
		return android.provider.Settings.Secure
				.getString(context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
	}
}
