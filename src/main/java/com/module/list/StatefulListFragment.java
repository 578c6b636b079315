/*
 * Adds loading and error overlays to the base list layout, inflated into its root and inserted as
 * its first two children. setData hides both overlays once the base class accepts the items, and
 * showLoading hides the list and error view while showing the spinner. showError chooses by
 * hasData: with items already shown it only toasts, otherwise it swaps the list for the error view
 * and installs a touch listener that calls reloadData on a tap. The hosting activity is captured
 * in onCreate and used for strings and toasts.
 */
package com.module.list;

import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privino.cake.R;
import com.ralririo.base.BaseItemData;
import com.fenvatix.util.CommonUtils;

import java.util.ArrayList;

public abstract class StatefulListFragment extends BaseListFragment{
	public final String tag = "com.module.baseListFragment.FmBaseListFragment";
	private ViewGroup contentRoot;
	private View loadingView;
	private View errorView;	//错误时界面
	protected MyFragmentActivity activity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// May be null when no activity is attached at this point; showNoContent checks for that
		// before using it.
		activity = (MyFragmentActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentRoot = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
		
		// Inflated against contentRoot for layout parameters but not attached until addView below.
		loadingView = inflater.inflate(R.layout.load_onlyprocess, contentRoot, false);
		errorView = inflater.inflate(R.layout.load_error, contentRoot,false);
		contentRoot.addView(loadingView, 0);
		contentRoot.addView(errorView, 1);
		return contentRoot;
	}
	
	@Override
	public <T extends BaseItemData> boolean setData(ArrayList<T> items){
		// Overlays are hidden only when the base call accepted the items, yet this override
		// returns true either way.
		if(super.setData(items)){
			hideStateViews();		
		}
		return true;
	}

	protected void hideStateViews() {
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
	}
	
	/**
	 * Walks three ancestors up from the list: the list becomes white, its parent and grandparent
	 * transparent, and the great-grandparent takes resid; it needs that many ancestors to exist.
	 */
	public void setListBackground(int resid){
		View parent = (View)getListView().getParent();
		parent.setBackgroundResource(android.R.color.transparent);
		getListView().setBackgroundResource(android.R.color.white);
		
		View parent_parent = (View)parent.getParent();
		parent_parent.setBackgroundResource(android.R.color.transparent);
		
		View parent_parent_parent = (View)parent_parent.getParent();
		parent_parent_parent.setBackgroundResource(resid);
		
	}


	protected boolean isLoadingShown() {
		return loadingView.getVisibility() == View.VISIBLE;
	}

	protected void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		hideList();
	}
	
	
	/**
	 * Shows the standard no-content text through the error view, and does nothing while activity
	 * is null.
	 */
	protected void showNoContent() {
		if (activity != null) {
			contentRoot.setVisibility(View.VISIBLE);
			showErrorMessage(activity
					.getString(R.string.content_no_content));

			
		}
	}

	/**
	 * Empty or null err hides the message line, and iconResid of 0 or less keeps the layout's
	 * current image; showErrorMessage passes 0, so the default icon stays.
	 */
	public void showError(String err, int iconResid) {
		if(hasData()){
			activity.showToast(err);
		}else{
			super.hideList();
			loadingView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
			TextView nullErrView = ((TextView)errorView.findViewById(R.id.error_loading_text));
			if (!TextUtils.isEmpty(err)) {
				nullErrView.setText(err);
				nullErrView.setVisibility(View.VISIBLE);
			} else {
				nullErrView.setVisibility(View.GONE);
			}
			ImageView err_loading_img = (ImageView) errorView.findViewById(R.id.err_loading_img);
			if(iconResid > 0){
				err_loading_img.setImageResource(iconResid);
			}
			
			// Installed on every call to the no-data branch, replacing any earlier listener.
			errorView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// The previous copy is recycled before a new one is obtained, since obtain
						// takes an event from a pool.
						if (downEvent != null) {
							downEvent.recycle();
						}
						downEvent = MotionEvent.obtain(event);
						downX = downEvent.getX();
						downY = downEvent.getY();
						return true;
					case MotionEvent.ACTION_MOVE:
						float moveX = event.getX();
						float moveY = event.getY();
						float xDiff = Math.abs(moveX - downX);
						float yDiff = Math.abs(moveY - downY);
						// Once either axis moves more than 10 px, the move is not consumed
						// whenever CommonUtils.isSmallAngle accepts the two distances.
						if (yDiff > 10 || xDiff > 10) {
							if (CommonUtils.isSmallAngle(xDiff, yDiff)) {								
								return false;
							}
						}
						break;
					case MotionEvent.ACTION_UP:
						// 点击错误界面时重新加载
						float upX = event.getX();
						float upY = event.getY();
						xDiff = Math.abs(upX - downX);
						yDiff = Math.abs(upY - downY);
						// A tap is a release within 10 px of the press on both axes: press at
						// (100, 200), release at (105, 208) gives 5 and 8 and reloads; release at
						// (100, 215) gives 15 and does not.
						if (yDiff <= 10 && xDiff <= 10) {
							reloadData();
							return true;
						} else {
							return false;
						}
					}
					return false;
				}
			});
		}
		
	}
	public void showErrorMessage(String err) {
		showError(err, 0);
	}
	
	/**
	 * Copy of the last press and its coordinates, kept across callbacks so the move and release
	 * cases can measure distance from it.
	 */
	private MotionEvent downEvent;
	private float downX;
	private float downY;
	
	
}
