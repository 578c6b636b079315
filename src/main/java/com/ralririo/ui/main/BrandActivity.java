/*
 * Hosts one BrandNewFragment, built from the cat_id extra of the launching intent, inside the
 * main_brand container.
 */
package com.ralririo.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.privino.cake.R;
import com.syvenex.main.MyBaseFragment;
import com.ralririo.ui.base.BaseActivity;

public class BrandActivity extends BaseActivity {

	private MyBaseFragment brandFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras. If it has none, getExtras() returns null and
		// this line throws.
		final String cat_id = getIntent().getExtras().getString("cat_id");
		
		setContentView(R.layout.main_brand);
		
		FragmentManager fm = getSupportFragmentManager();
		
		FragmentTransaction ft = fm.beginTransaction();
		
		// The cat_id string is passed unchanged to BrandNewFragment.newInstance.
		brandFragment = BrandNewFragment.newInstance(cat_id);
		
		ft.add(R.id.main_brand, brandFragment);
		
		ft.commit();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// Back presses are ignored.
	@Override
	public void onBackPressed(){
	}

}
