/*
 * Scroll view that stops a downward drag from being dispatched while it is already at the top, so
 * neither it nor its children receive that move.
 */
package com.fenvatix.ui.MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyEventScrollView extends ScrollView
{
	public final String TAG = MyEventScrollView.class.getName ( );
	
	public MyEventScrollView(Context context) {
		super(context);
	}
	public MyEventScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyEventScrollView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	private MotionEvent firstEvent;
	private float mLastMotionX; 
	private float mLastMotionY;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The previous copy is recycled before a new one is kept, so only one obtained event
			// is held at a time.
			if (firstEvent != null) firstEvent.recycle();
			firstEvent=MotionEvent.obtain(ev);
			// 记录按下时的坐标
			mLastMotionX = ev.getX(); 
			mLastMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 获取当前手指位置   
            float currentX = ev.getX();     
            
            float currentY = ev.getY();     
            // 横坐标移动距离
            float distanceX = Math.abs(currentX - mLastMotionX);
            // 纵坐标移动距离
            float distanceY = Math.abs(currentY- mLastMotionY);
            // 已在顶部且向下滑动时不分发事件
            if (ev.getY() > mLastMotionY && isTop()) {     
               // The press coordinates are not updated on move, so this compares against the press
               // point: any move below it while the scroll offset is 0 or less returns false.
               return false;     
            }
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Counts any scroll offset of 0 or less as the top.
	 */
	private boolean isTop() {
		int top=getScrollY();
		if (top<=0) {
			return true;
		}
		return false;
	}
	
}
