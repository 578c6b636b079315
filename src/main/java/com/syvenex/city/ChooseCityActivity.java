/*
 * Hosts ChooseCityFragment in the content area, but only when launched with this class's private
 * action; otherwise it finishes at once. One static launcher asks for a result and passes a result
 * code; the other starts it as a new task with no result wanted. While choosing, finish is refused
 * with a toast until the stored login info holds a city. Back first closes the fragment's area
 * panel if it is open. The setResult overloads return data only when a non-negative result code
 * was passed in.
 */
package com.syvenex.city;

import android.app.Activity;
import android.content.Intent;
import android.mysupport.v4.app.MyFragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.privino.cake.R;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.net.login.RequestUtils;

public class ChooseCityActivity extends MyFragmentActivity {

	private static final String TAG = "ProductInfoActivity";
	/**
	 * Both launchers set this action and onCreate checks for it. Intents without it lead straight
	 * to finish.
	 */
	private static final String Action_City = TAG + "city";
	private boolean chooseCity;
	private int resultCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		MyFragment firstFragment = null;

		if (intent != null && TextUtils.equals(intent.getAction(), Action_City)) {
			chooseCity = true;
			String[] city = RequestUtils.getLoginInfo(getApplicationContext()).getCityInfo();
			if (city == null || TextUtils.isEmpty(city[0])) {
				// This is called when no city is stored, or when the stored first entry is empty.
				startObserVerFling();
			}

			// The plain launcher passes no code, so -1 is used, which makes both setResult
			// overloads return false.
			resultCode = intent.getIntExtra("resultCode", -1);
			String citytitle = intent.getStringExtra("citytitle");
			String brand_id = intent.getStringExtra("brand_id");
			firstFragment = ChooseCityFragment.newInstance(citytitle, brand_id);
		}

		if (null == firstFragment) {
			// chooseCity is still false on this path, so the city check in finish does not block
			// closing.
			finish();
		} else {

			ft.add(android.R.id.content, firstFragment);
			ft.commit();
		}
	}

	@Override
	public void onReleaseSource() {

	}

	public static void showCitys(Activity context, int requestCode, int resultCode,String citytitle, String brand_id) {
		Intent intent = new Intent(context, ChooseCityActivity.class);
		intent.putExtra("resultCode", resultCode);
		intent.putExtra("citytitle", citytitle);
		intent.putExtra("brand_id", brand_id);
		intent.setAction(Action_City);
		context.startActivityForResult(intent, requestCode);
		context.overridePendingTransition(R.anim.in_from_right, R.anim.keep);
	}

	public static void showCitys(Activity context) {
		Intent intent = new Intent(context, ChooseCityActivity.class);
		intent.setAction(Action_City);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		// This launcher uses a slide-up transition, while the one that asks for a result slides in
		// from the right.
		context.overridePendingTransition(R.anim.roll_up, R.anim.still_when_up);
	}

	@Override
	public void onBackPressed() {

		// The fragment's static flag marks the area panel as open. Back slides the panel out for
		// 50 ms and clears the flag instead of leaving the screen.
		if (ChooseCityFragment.NoClick) {
			TranslateAnimation translate1 = new TranslateAnimation(0, ChooseCityFragment.winWidth, 0, 0);
			translate1.setRepeatCount(0);

			translate1.setDuration(50);
			translate1.setRepeatMode(Animation.REVERSE);
			ChooseCityFragment.rl_area.startAnimation(translate1);
			ChooseCityFragment.rl_area.setVisibility(View.GONE);
			ChooseCityFragment.NoClick = false;
		} else {
			finish();
		}
	}

	@Override
	public void finish() {
		// Every exit goes through here, including back, so without a stored city the screen cannot
		// close.
		if (chooseCity) {
			String[] city = RequestUtils.getLoginInfo(ChooseCityActivity.this).getCityInfo();
			if (city == null || TextUtils.isEmpty(city[0])) {
				showToast(R.string.choose_city_hint);
				return;
			}
		}
		super.finish();
	}

	public boolean setResult(CityBean city) {
		// Returning false tells the caller that no result was set, because none was requested.
		if (resultCode < 0)
			return false;

		Intent intent = new Intent();
		intent.putExtra("city", city);
		setResult(resultCode, intent);
		return true;
	}

	public boolean setResult(CityBean city, String area) {
		if (resultCode < 0)
			return false;
		Intent intent = new Intent();
		intent.putExtra("city", city);
		intent.putExtra("area", area);
		setResult(resultCode, intent);
		return true;
	}

}
