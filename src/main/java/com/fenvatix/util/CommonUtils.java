/*
 * Static helpers used across the app: hiding the soft keyboard, turning date strings into a
 * month-day label or a Date, choosing a BitmapFactory sample size from decoded bounds, opening the
 * dialer or app market through the application instance, checking for Wi-Fi or no network, playing
 * a shake animation and testing a swipe angle. The sample-size methods chain computeSampleSize to
 * computeRoundedSampleSize to computeInitialSampleSize, and StorageManager calls the first of
 * them; no helper keeps state.
 */
package com.fenvatix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.privino.cake.MyApplication;
import com.privino.cake.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommonUtils {

	
	/**
	 * 隐藏输入键盘
	 * @param activity
	 */
	public static void hideSoftInput(Activity activity){
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
        // The keyboard is hidden only when a focused view with a window token exists; with nothing
        // focused the call is skipped.
        if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {  
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),  
                    0);  
        }  
	}
	
	/**
	 * 格式化日期
	 * @param time
	 * @return
	 */
	public static  String formatMonthDay(String time){
		
		// Null or empty input gives null, while text that does not parse comes back unchanged, so
		// callers get either a label or their own string.
		if(TextUtils.isEmpty(time)){
			return null;
		}
		
		SimpleDateFormat dateformat=new SimpleDateFormat("yyyy-MM-dd");
		
		Date TimeData = null;
		try {
			TimeData = dateformat.parse(time.trim());
		} catch (ParseException e) {
			e.printStackTrace();
			return time;
		}
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(TimeData);
		
		@SuppressWarnings("unused")
		int yearBirth = cal.get(Calendar.YEAR);
		// Calendar months count from zero, hence the +1; no leading zeros are added, so month 7
		// and day 5 give 7月5日.
		int monthBirth = cal.get(Calendar.MONTH)+1;
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
		
		StringBuffer sb = new StringBuffer();
		sb.append(monthBirth);
		sb.append("月");
		sb.append(dayOfMonthBirth);
		sb.append("日");
		
		time = sb.toString();
		return time;
		
	}
	
	/**
	 * 解析日期时间
	 * @param time
	 * @return
	 */
	public static  Date parseDateTime(String time){
		
		if(TextUtils.isEmpty(time)){
			return null;
		}
		
		// The input needs a full date and a 24-hour time; empty input and parse failures both give
		// null.
		SimpleDateFormat dateformat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		Date TimeData = null;
		try {
			TimeData = dateformat.parse(time.trim());
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		
		return TimeData;
		
	}
	
	public static int computeSampleSize(BitmapFactory.Options options,
			int maxResolutionX, int maxResolutionY) {
		// The pixel budget is the product of both bounds and the minimum side is half the smaller
		// one, so 384 by 384 gives 147456 and 192.
		int maxRes = maxResolutionX * maxResolutionY;
	    int minSideLength = Math.min(maxResolutionX, maxResolutionY)/2;
		return computeRoundedSampleSize(options,minSideLength, maxRes);
	}

	public static int computeRoundedSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		// Small factors round up to a power of two, so 5 becomes 8; larger ones round up to a
		// multiple of 8, so 15 becomes 16.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private static int computeInitialSampleSize(
			BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		// lowerBound is the smallest factor that keeps the image within the pixel budget, and
		// upperBound is the largest that keeps both sides at least minSideLength; -1 switches a
		// limit off. A 4000 by 3000 image with budget 147456 and side 192 gives ceil(sqrt(81.4)) =
		// 10 and min(20, 15) = 15, so the result is 15.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * 唤起拨号界面
	 * 
	 * @param number
	 */
	public static boolean dialPhone(String number) {
		// The result is false if building or starting the intent throws. NEW_TASK is set because
		// the activity is started from the application context rather than from an Activity.
		boolean result = true;
		try {
			Uri uri = Uri.parse("tel:" + number);
			Intent it = new Intent(Intent.ACTION_DIAL, uri);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApplication.getInstance().startActivity(it);

		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}

		return result;
	}

	public static void openAppMarket() {
		Uri uri = Uri.parse("market://details?id="
				+ MyApplication.getInstance().getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// If no app handles the market link, the start throws and the user sees a short toast
		// instead.
		try {
			MyApplication.getInstance().startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(MyApplication.getInstance(), "无法打开应用商店", Toast.LENGTH_SHORT).show();
		}
	}

	public static boolean isWifiOrNoNetwork(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// No active network counts as true, the same as Wi-Fi; only an active network of another
		// type, such as mobile data, gives false.
		if (activeNetInfo == null) {
			return true;
		} else if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)

		{
			return true;
		}

		return false;
	}

	
	public static void shakeView(View view) {

		Animation shake = AnimationUtils.loadAnimation(
				MyApplication.getInstance(), R.anim.shake);
		view.startAnimation(shake);
	}
	
	public static boolean isSmallAngle(float deltaX, float deltaY){
		// Any angle under 50 degrees gives true, including every negative one. With deltaY zero
		// and deltaX positive the angle is 90 and the result false; with both zero the NaN casts
		// to 0 and the result is true.
		double angle = Math.atan(deltaX / deltaY); // 反正切函数求弧度
		int c = (int) (180 / Math.PI * angle); // 弧度换成角度
		if (c < 50) {
			return true;
		}
		return false;
	}
	
}
