/*
 * A ViewGroup base for scrolling views that leaves layout and gesture behaviour to overridable
 * hooks. It builds several Scrollers with different interpolators and animates whichever one
 * currentScroller points at through computeScroll. dispatchTouchEvent passes every event to a
 * GestureDetector whose listener forwards each callback to a hook method, and it calls
 * handleTouchUp on up or cancel. finishScroll acts only while the scrolling flag is set, and ends
 * by calling onScrollEnd. Display density is read once into static fields that all instances
 * share.
 */
package torberio.ui.slideview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.fenvatix.util.DensityUtils;

public class myBaseView extends ViewGroup 
{
	/**
	 * Stays zero until the first instance reads the display metrics; initScrollers uses that zero
	 * as its "not yet read" test.
	 */
	public static float density;
	static DisplayMetrics displayMetrics;
	// 屏幕滑动
	public static int flingThreshold = 100;
	public static int maxFlingVelocity = 200;
	
	protected static int touchSlop = 50;

	protected static int pageWidthDp = 68;

	/**
	 * Static, so drag start coordinates and lastIndex are shared by every instance rather than
	 * kept per view.
	 */
	protected  static int startX = 0;
	protected static int startY = 0;

	protected static int lastIndex = 0;


	protected GestureDetector gestureDetector;
	// 滑动
	public Scroller currentScroller;
	protected Scroller linearScroller;
	protected Scroller accelerateScroller;
	protected Scroller decelerateScroller;
	protected Interpolator bounceInterpolator;
	protected Interpolator decelerateInterpolator;
	protected Interpolator accelerateInterpolator;
	protected Interpolator linearInterpolator;
	public boolean scrolling;
	protected boolean scrollingCacheEnabled;
	protected int pageCount;
	// 手势视图状态
	protected final boolean interceptTouch;
	
	protected int deviceType;
	protected int pageSpacing;
	protected int itemHeight;

	// 滑动
	protected final int minSwipeDistance;
	protected final int swipeDuration;
	protected final int minVelocity;
	protected int currentPage;
	protected int animationDuration;
	protected float scrollFactor;
	
	protected boolean dragging;
	protected int targetPage;
	protected int snapDuration;
	
	// 惯性滑动要用的变量
	float velocity;
	public long lastEventTime;
	
	
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		  
	}
	public myBaseView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Fixed defaults set on every construction; the final fields can't be changed after this.
		interceptTouch = false;
		pageCount = 11;
		pageSpacing = 3;
		itemHeight = 48;
		minSwipeDistance = 50;
		swipeDuration = 250;
		minVelocity = 100;
		currentPage = 0;
		animationDuration = 600;
		scrollFactor = 0.5f;
		
		dragging = false;
		velocity = 0;
		lastEventTime = 0;
		
		targetPage = 0;
		snapDuration = 450;
		
		initScrollers();
		
	}
	
	private void initScrollers() {
		gestureDetector = new GestureDetector(new GestureListener());
		bounceInterpolator = new BounceInterpolator();
		decelerateInterpolator = new DecelerateInterpolator();
		accelerateInterpolator = new AccelerateInterpolator(0.8f);
		linearInterpolator = new LinearInterpolator();
		linearScroller = new Scroller(getContext());
		accelerateScroller = new Scroller(getContext(), accelerateInterpolator);
		decelerateScroller = new Scroller(getContext(), decelerateInterpolator);
		// accelerateScroller is the default; computeScroll and finishScroll read only
		// currentScroller, so switching animation style means reassigning this field.
		currentScroller = accelerateScroller;
		deviceType = DensityUtils.getScreenType(getContext());
		
		// 屏幕参数只在第一次时读取
		if (density == 0)
		{
			displayMetrics = new DisplayMetrics();
			Activity activity = (Activity) getContext();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			density = displayMetrics.density;
			int width = displayMetrics.widthPixels;
			int height = displayMetrics.heightPixels;
		}
	}
	public void computeScroll()
	{
		// Once the scroller has finished, the frame ends the scroll. Otherwise computeScrollOffset
		// advances it, and scrollTo runs only when the position changed. For example, scrollX 100
		// with currX 120 scrolls to 120. postInvalidate requests another frame, which calls
		// computeScroll again until the scroller finishes.
		if (currentScroller.isFinished()) {
			finishScroll();
			return;
		}else if (currentScroller.computeScrollOffset()) {
			int oldX = getScrollX();
			int oldY = getScrollY();
			int x = currentScroller.getCurrX();
			int y = currentScroller.getCurrY();
			
			if (oldX != x || oldY != y) {
				scrollTo(x, y);
			}
			postInvalidate();
		}
	}
	
	protected void onScrollEnd() {

	}

	protected void finishScroll() {
		// computeScroll calls this on every frame after the scroller finishes, so the flag stops
		// the work from repeating.
		if (scrolling) {
			scrolling = false;
			setScrollingCacheEnabled(false);
			// Aborting moves the scroller to its final position, so getCurrX below reads the end
			// X.
			currentScroller.abortAnimation();

			int oldX = getScrollX();
			// The vertical offset is forced to 0, so ending a scroll always snaps back to the top
			// and keeps only the scroller's X.
			int oldY = 0;
			int x = currentScroller.getCurrX();
			int y = 0;
			
			if (oldX != x || oldY != y) {
				scrollTo(x, y);
			}
			onScrollEnd();
			postInvalidate();
		}
	}
	protected void setScrollingCacheEnabled(boolean enabled) {
		// Only records the flag; nothing in this class changes drawing in response.
		if (scrollingCacheEnabled != enabled) {
			scrollingCacheEnabled = enabled;
		}
	}
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		int action = ev.getAction();
		
		// The detector sees every event before the children do, and its return value is ignored.
		gestureDetector.onTouchEvent(ev);  
		
		// Cancel is handled like up, so an interrupted gesture still gets its end handling.
		if (action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_UP) 
		{			
			handleTouchUp(ev);
		}
		
		
		// Returns the normal dispatch result, so child views still receive touches.
		return super.dispatchTouchEvent(ev);
	
		
	}
	protected void handleTouchUp(MotionEvent ev) {

	}
	 /**
	  * Returns true, which GestureListener.onDown passes straight back to the detector.
	  */
	 public  boolean onDown3(MotionEvent e)
    {
		return true;
    }
    
    public boolean onScrollEvent(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
    {

    	return true;
    }
	
	
	
	public boolean onFlingEvent(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {

		// By default, flings are reported as not consumed.
		return false;
	}
	

    public void onLongPressEvent(MotionEvent e)
    {

    }
    

    public void onShowPressEvent(MotionEvent e)
    {

    }

    public boolean onSingleTapEvent(MotionEvent e)
    {

    	return false;
    }
    
    /**
     * Maps each SimpleOnGestureListener callback onto the outer hook with the matching role, so
     * subclasses override hooks instead of a listener.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		
		public boolean onDown(MotionEvent e)
	    {
			return onDown3(e);
	    }
	    

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
			return onScrollEvent(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {

			
			return onFlingEvent(e1, e2, velocityX, velocityY);			
		}


	    public void onLongPress(MotionEvent e)
	    {
	    	onLongPressEvent(e);
	    }
	    

	    public void onShowPress(MotionEvent e)
	    {
	    	onShowPressEvent(e);
	    }

	    public boolean onSingleTapUp(MotionEvent e)
	    {
	    	return onSingleTapEvent(e);
	    }
    }

}
