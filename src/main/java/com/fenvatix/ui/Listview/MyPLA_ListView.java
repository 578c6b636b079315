/*
 * A multi-column list built on MultiColumnListView that follows the same contract as MyListView.
 * It requires a SuiteHelper.MyBaseAdapter, shares it with its own SuiteHelper.MyScrollListener,
 * and keeps one hidden header container that addHeaderView refills. While the list is at its top,
 * it withholds the first downward move after a press.
 */
package com.fenvatix.ui.Listview;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.fenvatix.ui.PLAListView.internal.PLA_AbsListView;
import com.fenvatix.ui.PLAListView.lib.MultiColumnListView;

public class MyPLA_ListView extends MultiColumnListView  implements SuiteHelper.SuiteImp{
	public final String TAG = MyPLA_ListView.class.getCanonicalName();
	private SuiteHelper.MyScrollListener scrollListener;
	private SuiteHelper.MyBaseAdapter mAdapter;
	private RelativeLayout headView;
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * Copy of the last ACTION_DOWN, recycled before the next press replaces it.
	 */
	private MotionEvent firstEvent;
	private boolean isFirst;
	
	public MyPLA_ListView(Context context) {
		super(context);
		this.init();
	}
	public MyPLA_ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}
	
	@Override
	public void addHeaderView(View v) {
		// The header container holds one view at a time; earlier content is removed before v is
		// appended and shown.
		headView.removeAllViews();
		headView.setVisibility(View.VISIBLE);
		headView.addView(v);
	}

	private void init(){
		headView = new RelativeLayout(getContext());
		// The container becomes the list's only real header and stays GONE until a header view is
		// supplied.
		super.addHeaderView(headView);
		headView.setVisibility(View.GONE);
		scrollListener = new SuiteHelper.MyScrollListener();
		this.setOnScrollListener(scrollListener);
	}

	public PLA_AbsListView.OnScrollListener getMyScrollListener() {
		return scrollListener;
	}

	/**
	 * 列表已在顶部时，按下后第一次向下移动的事件不分发，返回false
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstEvent != null) firstEvent.recycle();
			firstEvent = MotionEvent.obtain(ev);
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			isFirst = true;
			break;
		case MotionEvent.ACTION_MOVE:
			float ax = Math.abs(ev.getX() - mLastMotionX);
			float ay = Math.abs(ev.getY() - mLastMotionY);
			// Movement is measured from the press point; an upward first move leaves isFirst set.
			if(ev.getY() > mLastMotionY){
				boolean isok = isTop();
				if(isFirst && isok){
					isFirst = false;
					// Returns false without calling super, so this single downward move is
					// withheld when the list is at its top.
					return result;
				}
			}
			break;
		default:
			break;
		}
		result = super.dispatchTouchEvent(ev);
		return result;
	}

	private boolean isTop(){
		int childcount = getChildCount();
		boolean isok = true;
		// An empty list counts as being at the top.
		if(childcount<1){
			return isok;
		}
		View viewobj = getChildAt(0);
		if(viewobj==null){
			return isok;
		}
		int top = viewobj.getTop();
		int ponstion = this.getFirstVisiblePosition();
		// Not at the top if the first child's top is negative or the first visible position is
		// past 0.
		if(top<0 || ponstion>0){
			//说明当前ListView可以拖动
			isok = false;
		}else{
			isok = true;
		}
		return isok;
	}

	@Override
	public void setOnScrollListener(PLA_AbsListView.OnScrollListener l) {
		// Other listener types are installed on the list but do not replace scrollListener, which
		// isMoving and setScrollEndListener keep using.
		if(l instanceof SuiteHelper.MyScrollListener){
			scrollListener = (SuiteHelper.MyScrollListener) l;
		}
		super.setOnScrollListener(l);
	}
	/**
	 * 设置 ScrollEndListener
	 */
	public void setScrollEndListener(SuiteHelper.ScrollEndListener l){
		scrollListener.setScrollEndListener(l);
	}
	@Override
	public boolean isMoving(){
		return scrollListener.isMoving;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Rejects null and any adapter that is not a MyBaseAdapter with IllegalArgumentException.
		if(!(adapter instanceof SuiteHelper.MyBaseAdapter)){
			throw new IllegalArgumentException("I need a MyBaseAdapter");
		}
		mAdapter = (SuiteHelper.MyBaseAdapter)adapter;
		super.setAdapter(mAdapter);
		scrollListener.SetMyBaseAdapter(mAdapter);
	}

	/**
	 * 对当前可见的各项强制调用 onStartImage
	 */
	public void forceStartImage(){
		if(mAdapter!=null){
			int first = getFirstVisiblePosition();
			int last = getLastVisiblePosition();
			// Walks visible positions inclusively and calls onStartImage only where a content view
			// is found.
			for (int i = first; i <= last; i++) {
				View contentView = SuiteHelper.getContentView(this, i);
				if (contentView != null) {
					mAdapter.onStartImage(i, contentView, SuiteHelper.getHolder(contentView));
				}
			}
		}
	}
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable state = super.onSaveInstanceState();
		return state;
	}
	/**
	 * Unlike MyListView, exceptions from restoring are not caught here.
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
	}

	/**
	 * Clears holders on the children currently laid out only; an empty list returns at once.
	 */
	public void clearListView(){
		int count = this.getChildCount();
		if(count<1){
			return;
		}
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			SuiteHelper.clearHolder(child);
		}
	}
}
