/*
 * Generic host activity that shows one fragment over the whole content area. start stores the
 * fragment in a static field and launches this activity, and onCreate takes that fragment, clears
 * the field and adds it. A null fragment launches nothing.
 */
package com.ralririo.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralririo.ui.base.BaseActivity;

public class CommFragmentActivity extends BaseActivity {

	private static final String logTag = CommFragmentActivity.class
			.getSimpleName();

	private FragmentManager fragmentManager;
	private static Fragment pendingFragment = null;

	public CommFragmentActivity() {
		fragmentManager = getSupportFragmentManager();
	}

	public static void start(Context context, final Fragment fragment) {

		if (fragment != null) {

			pendingFragment = fragment;

			Intent intent = new Intent();

			intent.setClass(context, CommFragmentActivity.class);
			// NEW_TASK lets callers pass a context that is not an activity, such as the
			// application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fragment fragment = pendingFragment;
		// Clearing the field hands each pending fragment to one activity only, so a later creation
		// without a new start call adds nothing.
		pendingFragment = null;

		if (fragment != null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(android.R.id.content, fragment);
			ft.commit();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
