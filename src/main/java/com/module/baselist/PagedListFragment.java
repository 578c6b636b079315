/*
 * Adds a loading page and an error/empty page on top of the list that BaseListFragment builds.
 * onCreateView inflates both pages and inserts them into the parent's view group, and the
 * show/hide methods switch between the loading page, the error page and the list root.
 * showNullContentPage fills in the error text and image. It also installs a touch listener that
 * treats a short tap on the error page as a refresh request. The activity captured in onCreate
 * supplies the strings and toasts.
 */
package com.module.baselist;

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

/**
 * 列表的加载页和空页
 */
public abstract class PagedListFragment extends BaseListFragment {
	public final String TAG = "com.module.baseListFragment.FmBaseListFragment";
	/**
	 * Position of the last ACTION_DOWN; it is the baseline for the 10-pixel tap threshold in both
	 * axes.
	 */
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * Copy of the last ACTION_DOWN event; the previous copy is recycled before a new one is
	 * obtained, so at most one obtained event is held.
	 */
	private MotionEvent firstEvent;
	private View mLoadingView;
	private View merrorLayout;
	protected MyFragmentActivity activity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = (MyFragmentActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
		mLoadingView = inflater.inflate(R.layout.load_onlyprocess, v, false);
		merrorLayout = inflater.inflate(R.layout.load_error, v, false);
		// Indexes 0 and 1 place the two pages ahead of the children that the parent already added,
		// so those children follow them in child order.
		v.addView(mLoadingView, 0);
		v.addView(merrorLayout, 1);
		return v;
	}
	
	@Override
	public <T extends BaseItemData> boolean setListData(ArrayList<T> mlistData) {
		// The method returns true whatever the parent answered; the list is shown and the pages
		// are hidden only when the parent accepted the data.
		if(super.setListData(mlistData)) {
			getlistRootView().setVisibility(View.VISIBLE);
			hideOtherPage();
		}
		return true;
	}
	public void clearData() {
		// The null is cast to ArrayList so that the compiler picks that setItems overload.
		mAdapter.setItems((ArrayList<BaseItemData>) null);
		hideOtherPage();
	}
	
	protected void hideOtherPage(){
		getlistRootView().setVisibility(View.VISIBLE);
		merrorLayout.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
	}
	
	protected void hideRootViewGone() {
		getlistRootView().setVisibility(View.GONE);
	}
	
	public void setBackgroundResource(int resid) {
		// Walks up three levels of View parents: the list view and its first two ancestors become
		// transparent and the third ancestor gets resid, so the list must sit at least that deep
		// in a View hierarchy.
		View parent = (View)getCurrListView().getParent();
		parent.setBackgroundResource(android.R.color.transparent);
		getCurrListView().setBackgroundResource(android.R.color.transparent);
		View parent_parent = (View)parent.getParent();
		parent_parent.setBackgroundResource(android.R.color.transparent);
		View parent_parent_parent = (View)parent_parent.getParent();
		parent_parent_parent.setBackgroundResource(resid);
	}

	protected void showContentLoadingPage() {
		mLoadingView.setVisibility(View.VISIBLE);
		merrorLayout.setVisibility(View.GONE);
		hideContentPage();
	}

	protected void showLoadingPage() {
		mLoadingView.setVisibility(View.VISIBLE);
		merrorLayout.setVisibility(View.GONE);
		hideContentPage();
	}

	protected void showNoContent() {
		// activity is null until onCreate has run; in that case nothing is shown.
		if (activity != null) {
			showNullContentPage(activity.getString(R.string.content_no_content));
		}
	}
	
	public void setErrButtonEvent(int textResid, View.OnClickListener click) {
		View buttonGroup = merrorLayout.findViewById(R.id.err_button_grpup);
		buttonGroup.setVisibility(View.VISIBLE);
		buttonGroup.setOnClickListener(click);
		TextView err_button_text = (TextView)buttonGroup.findViewById(R.id.err_button_text);
		err_button_text.setText(textResid);
	}

	public void showNullContentPage(String err, int imgResid) {
		// When data is already present the message is only toasted and the list stays visible; an
		// empty message still falls through and replaces the list with the error page.
		if (haveData()) {
			activity.showToast(err);
			if (!TextUtils.isEmpty(err)) {
				return;
			}
		}
		super.hideContentPage();
		mLoadingView.setVisibility(View.GONE);
		merrorLayout.setVisibility(View.VISIBLE);
		TextView nullErrView = (TextView) merrorLayout.findViewById(R.id.error_loading_text);
		if (!TextUtils.isEmpty(err)) {
			nullErrView.setText(err);
			nullErrView.setVisibility(View.VISIBLE);
		} else {
			nullErrView.setVisibility(View.GONE);
		}
		ImageView err_loading_img = (ImageView)merrorLayout.findViewById(R.id.err_loading_img);
		// Zero, which the one-argument overload passes, keeps whatever image the layout declares.
		if (imgResid > 0) {
			err_loading_img.setImageResource(imgResid);
		}
		// Each call replaces the listener; the touch state lives in the fragment fields, not in
		// the listener.
		merrorLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int act = event.getAction();
				float xDiff,yDiff;
				switch (act) {
				case MotionEvent.ACTION_DOWN:
					
					if (firstEvent != null) {
						firstEvent.recycle();
					}
					firstEvent = MotionEvent.obtain(event);
					mLastMotionX = firstEvent.getX();
					mLastMotionY = firstEvent.getY();

					return true;
				case MotionEvent.ACTION_MOVE:
					final float x = event.getX();
					final float y = event.getY();
					xDiff = Math.abs(x - mLastMotionX);
					yDiff = Math.abs(y - mLastMotionY);
					// A move of more than 10 pixels on either axis returns false when
					// CommonUtils.isSmallAngle accepts the two deltas, so the touch is not
					// consumed.
					if (yDiff > 10 || xDiff > 10) {
						if (CommonUtils.isSmallAngle(xDiff, yDiff)) {
							return false;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					float x1 = event.getX();
					float y1 = event.getY();
					xDiff = Math.abs(x1 - mLastMotionX);
					yDiff = Math.abs(y1 - mLastMotionY);
					// Example: a down at (100,100) and an up at (105,108) stay within 10 pixels
					// and trigger onRefresh; an up at (100,115) has yDiff 15, so no refresh
					// happens.
					if (yDiff > 10 || xDiff > 10) {
						return false;
					}
					// 轻点空页时刷新
					onRefresh();
					return true;
				}
				return false;
			}
		});
	}

	public void showNullContentPage(String err) {
		showNullContentPage(err, 0);
	}
	 
	

}
