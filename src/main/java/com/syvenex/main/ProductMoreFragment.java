/*
 * Overlay menu for a product page with home and cart entries. The root view and both entries share
 * one click handler: home and cart each start their screen. Every click, including one on the root
 * beside the entries, then removes this fragment from its manager.
 */
package com.syvenex.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privino.cake.R;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.main.CartFragment;
import com.ralririo.ui.main.MainActivity;

/**
 * The "more" menu of a product page, laid over the page: home, cart; a tap beside it closes it.
 */
public class ProductMoreFragment extends Fragment implements View.OnClickListener {

	public static ProductMoreFragment newInstance(String productId) {
		ProductMoreFragment fragment = new ProductMoreFragment();
		Bundle args = new Bundle();
		args.putString("id", productId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_product_more, container, false);
		// The root takes clicks so that a tap outside the entries still reaches onClick, where it
		// matches no case and only closes the menu.
		rootView.setOnClickListener(this);
		rootView.findViewById(R.id.tv_product_more_home).setOnClickListener(this);
		rootView.findViewById(R.id.tv_product_more_cart).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_product_more_home:
			MainActivity.launch(getActivity());
			break;
		case R.id.tv_product_more_cart:
			CommFragmentActivity.start(getActivity(), CartFragment.newInstance(1));
			break;
		}
		// Removal follows the start of the new screen, so the menu is already gone when the user
		// comes back to the product page.
		getFragmentManager().beginTransaction().remove(this).commit();
	}
}
