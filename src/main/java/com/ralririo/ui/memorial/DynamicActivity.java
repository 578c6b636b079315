/*
 * Hosts MemorialFragment in the fl_content container.
 */
package com.ralririo.ui.memorial;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.privino.cake.R;
import com.ralririo.ui.base.BaseActivity;

@SuppressLint("NewApi")
public class DynamicActivity extends BaseActivity {

	FragmentTransaction transaction;
	Fragment fragment;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic);
		// On recreation the fragment manager has already reattached the fragment, so adding it
		// again would stack a second copy.
		if (savedInstanceState == null) {
			transaction = getSupportFragmentManager().beginTransaction();
			fragment = MemorialFragment.newInstance();
			// The fragment is added only on a fresh start; a restored one is reused.
			transaction.add(R.id.fl_content, fragment);
			transaction.commit();
		} else {
			// On recreation transaction stays unset and fragment is just a lookup of the restored
			// instance.
			fragment = getSupportFragmentManager().findFragmentById(R.id.fl_content);
		}
	}
	
}
