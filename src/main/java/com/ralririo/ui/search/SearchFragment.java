/*
 * Inflates the search layout and, when its search button is tapped, shows a toast through the host
 * BaseActivity and opens a filter popup on the right edge. The host reference is captured in
 * onAttach only when the host is a BaseActivity.
 */
package com.ralririo.ui.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.privino.cake.R;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.base.BaseFragment;

public class SearchFragment extends BaseFragment implements View.OnClickListener{
	private BaseActivity activity;
	private View rootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof BaseActivity)
			this.activity = (BaseActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		rootView = inflater.inflate(R.layout.fragment_search, null);
		rootView.findViewById(R.id.btn_search).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		activity.showToast("点击了");
		View popupView =getActivity().getLayoutInflater().inflate(R.layout.popup_window_filter, null);
		// The popup is 300 pixels wide and as tall as the root view at the moment of the tap, and
		// it is shown at the right edge of that view with no offset.
		PopupWindow popupWindow = new PopupWindow(300, rootView.getHeight());
		popupWindow.setContentView(popupView);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(rootView, Gravity.RIGHT, 0, 0);
	}
}
