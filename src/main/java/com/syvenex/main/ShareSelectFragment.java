package com.syvenex.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privino.cake.R;
import com.fenvatix.app.baseFragment.MyFragment;

/**
 * Share choices for one product (action "shareselect", no starter): shows the share panel; cancel
 * closes the screen. The product id travels under "pid".
 */
public class ShareSelectFragment extends MyFragment {

	public static ShareSelectFragment newInstance(String pid) {
		ShareSelectFragment fragment = new ShareSelectFragment();
		Bundle bun = new Bundle();
		bun.putString("pid", pid);
		fragment.setArguments(bun);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_share, container, false);
		view.findViewById(R.id.lay_share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		return view;
	}

	@Override
	public void onReleaseSource() {
	}
}
