/*
 * A ListView that accepts only a SuiteHelper.MyBaseAdapter and wires it into its own
 * SuiteHelper.MyScrollListener, which tracks movement and scroll-end events. It owns one hidden
 * RelativeLayout header that addHeaderView fills in place of adding new headers. Under
 * wrap_content height it measures every row. While the list sits at its top, it withholds the
 * first downward move after each press.
 */
package com.fenvatix.ui.Listview;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class MyListView extends ListView implements SuiteHelper.SuiteImp{
	
	
	private SuiteHelper.MyScrollListener scrollListener;
	private SuiteHelper.MyBaseAdapter mAdapter;
	private RelativeLayout headView;
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * Copy of the last ACTION_DOWN, recycled before the next press replaces it.
	 */
	private MotionEvent firstEvent;
	/**
	 * Set on each press and cleared only when a downward move is swallowed at the top.
	 */
	private boolean isFirst;
	
	public MyListView(Context context) {
		super(context);
		this.init();
	}
	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}
	
	@Override
	public void addHeaderView(View v) {
		// Only one header is shown: any earlier content of the container is removed, and the
		// container is made visible.
		headView.removeAllViews();
		headView.setVisibility(View.VISIBLE);
		headView.addView(v,0);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if(lp!=null && lp.height!=ViewGroup.LayoutParams.WRAP_CONTENT){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		
		// MeasureSpec keeps its mode in the top two bits, so the size is shifted right by 2 to
		// fit; AT_MOST with this size lets the list report the height of all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
	private void init(){
		// The container is added as the list's only real header before any adapter is set, and
		// stays GONE until addHeaderView fills it.
		headView = new RelativeLayout(getContext());
		super.addHeaderView(headView);
		headView.setVisibility(View.GONE);
		scrollListener = new SuiteHelper.MyScrollListener();
		setOnScrollListener(scrollListener);
		
	}
	
	/**
	 * 获取我的 OnScrollListener
	 * @return MyScrollListener 对象
	 */
	public AbsListView.OnScrollListener getMyScrollListener() {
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
			// The move is compared with the press position, not the previous move. An upward first
			// move leaves isFirst set, so a later downward move at the top can still be swallowed.
			if(ev.getY() > mLastMotionY){
		    	boolean isok = isTop();
		    	if(isFirst && isok){
		    		isFirst = false;
		    		// Returns false without calling super, so the list never sees this move; the
		    		// following moves are passed on normally.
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
    	// Not at the top if the first child is scrolled partly out (top < 0) or a row after
    	// position 0 is first; e.g. top = -5 at position 0 gives false.
    	if(top<0 || ponstion>0){
    		//说明当前ListView可以拖动
    		isok = false;
    	}else{
    		isok = true;
    	}
    	return isok;
	}
	
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// A listener of any other type replaces the list's listener, but scrollListener keeps the
		// old one, so isMoving and setScrollEndListener still use it.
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
		// Null also fails this check and throws.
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
			// Inclusive range of visible positions, header positions included; rows without a
			// content view are skipped.
			for (int i = first; i <= last; i++) {
				View contentView = SuiteHelper.getContentView(this, i);
				if (contentView != null) {
					mAdapter.onStartImage(i, contentView, SuiteHelper.getHolder(contentView));
				}
			}
		}
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Any exception from restoring is swallowed, leaving the saved state unapplied.
		try {
			super.onRestoreInstanceState(state);
		} catch (Exception e) {
			// 恢复失败时忽略
		}
	}
	
	/**
	 * 清除listview中各子项的holder
	 */
	public void clearListView(){
		// Only the children currently laid out are cleared, not recycled views held elsewhere.
		int count = this.getChildCount();
		if(count<1){
			return;
		}
		for (int i = 0; i < count; i++) {
			SuiteHelper.clearHolder(getChildAt(i));
		}
	}
}
