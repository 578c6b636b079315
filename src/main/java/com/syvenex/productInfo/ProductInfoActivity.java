/*
 * Hosts the product detail fragment. launch puts the id, title and type into an intent with a
 * fixed action. onCreate builds ProductInfoFragment only for that action and finishes otherwise.
 * The fragment is added only on a fresh start. The back key finishes the activity.
 */
package com.syvenex.productInfo;

import android.content.Context;
import android.content.Intent;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralririo.bread.BuyBreadDataWraper;
import com.fenvatix.app.baseFragment.MyFragment;

public class ProductInfoActivity extends MyFragmentActivity {

	public static void launch(Context context, String id, String title,
			String type) {
		Intent intent = new Intent(context, ProductInfoActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		intent.putExtra("type", type);
		// NEW_TASK lets a context that is not an activity start this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("ProductInfoActivityproductInfo");
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
		android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
		MyFragment fragment = null;
		if (intent != null
				&& TextUtils.equals(intent.getAction(), "ProductInfoActivityproductInfo")) {
			String id = intent.getStringExtra("id");
			String title = intent.getStringExtra("title");
			String type = intent.getStringExtra("type");
			// launch does not set resultCode or breadWraper, so callers that use it get 0 and
			// null.
			int resultCode = intent.getIntExtra("resultCode", 0);
			BuyBreadDataWraper breadWraper = intent
					.getParcelableExtra("breadWraper");
			fragment = ProductInfoFragment.newInstance(id, title, resultCode,
					breadWraper, type);
		}
		if (fragment == null) {
			finish();
		} else if (savedInstanceState == null) {
			ft.add(android.R.id.content, fragment);
			ft.commit();
		}

	}

	@Override
	public void onReleaseSource() {

	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
