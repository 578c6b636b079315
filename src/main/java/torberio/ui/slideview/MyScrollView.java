/*
 * A ScrollView whose scroll range equals the height of the first view inside its child, and which
 * takes over a vertical drag from its children only under set conditions. onInterceptTouchEvent
 * saves the down event and, on a vertical move, decides by direction and scrollY whether to take
 * the gesture. When it does, it replays the saved down event so its own drag starts there.
 * dispatchTouchEvent tracks the overscrolled state and clears the saved event at gesture end.
 */
package torberio.ui.slideview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.fenvatix.util.CommonUtils;

/**
 * 处理同方向滑动冲突的ScrollView 拦截滑动时将保存的按下事件交给自身继续处理
 * 
 */
public class MyScrollView extends ScrollView {

	public final String className = MyScrollView.class.getName();
	private float downY;
	private boolean overscrolled; // 处于滑动超出内容的过度滑动状态
	private float downX;
	private MotionEvent downEvent;
	private int contentHeight;

	/**
	 * Returning 0 stops ScrollView from scrolling on its own to bring a focused or requested child
	 * rectangle into view.
	 */
	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		return 0;
	}

 
	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
 
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

 
	public MyScrollView(Context context) {
		super(context);
	}

	/**
	 * Measures the child's first subview unconstrained as contentHeight, then forces the child to
	 * contentHeight plus the viewport. With contentHeight 300 and hh 1000 the child is 1300 tall,
	 * so scrollY ranges from 0 to 300.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int hh = MeasureSpec.getSize(heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int childcount = getChildCount();
		if (childcount > 0) {
			ViewGroup child = (ViewGroup) getChildAt(0);
			if (child.getChildCount() > 0) {
				View view = child.getChildAt(0);
				view.measure(widthMeasureSpec,
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				contentHeight = view.getMeasuredHeight();
			}
			child.measure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(contentHeight + hh, MeasureSpec.EXACTLY));

		}
		setMeasuredDimension(w, hh); 
	}

 
	 
	/**
	 * Always reports the event as consumed, so the rest of the gesture keeps arriving here. An
	 * event that super did not consume sets overscrolled. UP and CANCEL end the gesture by
	 * clearing that flag and recycling the saved down event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		 boolean isok = super.dispatchTouchEvent(ev);
		if (isok == false) { // 事件未被处理 标记为过度滑动状态
			overscrolled = true;
			}
			int action = ev.getAction();

			switch (action) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				overscrolled=false;
				if (downEvent != null) {
					downEvent.recycle();
				}
				downEvent = null;
				break;
			}
			return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		int action = ev.getAction();
		boolean isok = false;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (downEvent != null) {
				downEvent.recycle();
			}
			// A copy is kept because the framework reuses ev. The copy is recycled at the next
			// down, on interception, or at the end of the gesture.
			downEvent = MotionEvent.obtain(ev);
			downX = downEvent.getX();
			downY = downEvent.getY();
			overscrolled = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_MOVE:
			float xdiff = Math.abs(ev.getX() - downX);
			float ydiff = Math.abs(ev.getY() - downY);
			// 这里粗略修正10个像素
			if (ydiff < 10) {
				break;
			}
			// Past the 10-pixel threshold, a move counts only when CommonUtils.isSmallAngle
			// accepts the x and y distances.
			if (!CommonUtils.isSmallAngle(xdiff, ydiff))
				break;
			// A downward drag is intercepted only while partly scrolled (0 < scrollY <
			// contentHeight); an upward drag is intercepted while scrollY < contentHeight. With
			// contentHeight 300, a downward drag at scrollY 0 and an upward drag at scrollY 300
			// both stay with the children.
			boolean isvertical = ev.getY() > downY;
			if (isvertical) { // 垂直滚动判断
				isok = isPartiallyScrolled();
				// 下拉触发
			} else if (ev.getY() < downY) {
				isok = isBeforeBottom();
				// 向上滚动触发
			}
			if (overscrolled && getScrollY() > 0)
				isok = true;

			break;
		}
		 
		if (isok && downEvent != null) {
			 
			// Replaying the saved down event starts this view's own drag from the original touch
			// point, so the scroll follows the finger from where the gesture began.
			onTouchEvent(downEvent);
			downEvent.recycle();
			downEvent = null;
			overscrolled = false;
		}
		return isok;
	}

	/**
	 * @Description: 处于中间态
	 */
	private boolean isPartiallyScrolled() {

		int scrollY = getScrollY();

		return (scrollY > 0) && (scrollY < contentHeight);
	}

	private boolean isBeforeBottom() {
		int scrollY = getScrollY();

		return scrollY < contentHeight;
	}
}
