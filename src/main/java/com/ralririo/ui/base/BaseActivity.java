/*
 * Base activity that reports each resume and pause to the analytics and push SDKs. It also keeps
 * track of one fragment and routes key presses and activity results to it when it is a
 * BaseFragment. That fragment is the last one attached, unless setCurrFragment replaces it. The
 * showToast overloads show toasts from text or a string resource, either short or with a chosen
 * duration.
 */
package com.ralririo.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {

	private static final String TAG = BaseActivity.class.getSimpleName();

	/**
	 * Fragment that receives forwarded key events and results. Each newly attached fragment
	 * overwrites it, so with several fragments only the last one attached is consulted.
	 */
	private Fragment curFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);

		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);

		JPushInterface.onPause(this);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);

		curFragment = fragment;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The fragment gets the first chance at the key. Returning true consumes it; otherwise the
		// activity's default handling runs.
		if (curFragment != null && curFragment instanceof BaseFragment) {

			boolean r = ((BaseFragment) curFragment).onKeyDown(keyCode, event);

			if (r) {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request codes that fit in the low 16 bits are forwarded: 5 passes, but 0x00010005
		// is skipped. The support FragmentActivity sets upper bits on requests started from a
		// fragment and delivers those itself.
		if ((requestCode & 0xffff0000) == 0 && curFragment != null && curFragment instanceof BaseFragment) {
			curFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void setCurrFragment(Fragment fragment) {
		curFragment = fragment;
	}

	public Fragment getCurrFragment() {
		return curFragment;
	}

	public void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int rId) {
		Toast.makeText(this, rId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String msg, int duration) {
		Toast.makeText(this, msg, duration).show();
	}

	public void showToast(int rId, int duration) {
		Toast.makeText(this, rId, duration).show();
	}

}
