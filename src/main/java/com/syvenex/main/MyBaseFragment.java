/*
 * Base fragment that stores the hosting activity as context in onCreate, builds and keeps the root
 * view through createContentView in onCreateView, and calls initViews from onActivityCreated,
 * after that view exists. Subclasses supply those two hooks. hasLoaded starts false and is not
 * changed in this class.
 */
package com.syvenex.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralririo.ui.base.BaseFragment;

public abstract class MyBaseFragment extends BaseFragment {
	public Context context;
	public boolean hasLoaded = false;
	private View rootView;
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    initViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    rootView = createContentView(inflater);
	    return rootView;
	}

	
	public abstract View createContentView(LayoutInflater inflater);

	public abstract void initViews();

}
