/*
 * Turns touch events into left or right swipe notifications. A GestureDetector built in the
 * constructor feeds the inner GestureListener, which forwards every callback to an overridable
 * method ending in 2, so subclasses change behaviour by overriding those methods. Only onFling2
 * has its own logic: it keeps flings that are mostly horizontal, long enough and fast enough, and
 * reports their direction to the one OnFlingListener set through setOnFlingListener. The detector
 * only reacts to events that are handed to its onTouchEvent.
 */
package com.lanrilix.app.baseActivity;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureObserver
{
    protected GestureDetector detector;
    public final String viewName = "com.fenvatix.ui.MyView.GestureObserverView";
    /**
     * Largest vertical travel, in pixels, that a fling may have and still count as a swipe.
     */
    protected final int maxVerticalOffset = 250;
    /**
     * Smallest angle from the vertical, in degrees as computeAngle returns it, for a fling to
     * count as horizontal.
     */
    private final int angleThreshold = 50;
    protected final int swipeDistance = 50;
    protected final int swipeVelocity = 100;
    /**
     * Single receiver of swipe directions; it stays null until setOnFlingListener is called, and a
     * later call replaces it.
     */
    private OnFlingListener listener;
    public interface OnFlingListener
    {
        void onFling(int _offset);
    }

    public GestureObserver(Context _context)
    {
        detector = new GestureDetector(_context, new GestureListener());
    }

    /**
     * Returns true so the detector keeps tracking the gesture and can later report scroll and
     * fling.
     */
    public boolean onDown2(MotionEvent e){
    	return true;
    }

    public boolean onScroll2(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY){
    	return false;
    }
    

    public void setOnFlingListener(OnFlingListener _listener)
    {
        listener = _listener;
    }

    private int computeFlingDistance(float _speed, long _time)
    {
        float speed = _speed / 1000;
        // Models a uniform slowdown that ends at zero speed after _time milliseconds; a _time of 0
        // divides by zero in float.
        float acceleration = -speed / _time;
        int distance = (int)(speed * _time - (acceleration * _time * _time) / 2);

        return distance;
    }

	private int computeAngle(float x, float y)
	{
	    // atan(x/y) in degrees measures the tilt from the vertical. For x=100 and y=50 it gives
	    // about 63, which passes the threshold of 50. For y=0 it gives 90, and for x=y=0 the NaN
	    // result casts to 0.
	    int angle = (int)(Math.atan(x / y) * (180 / Math.PI));

	    return angle;
	}

	public boolean onFling2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
	    float yoffset = Math.abs(e1.getY() - e2.getY());
	    float xoffset = Math.abs(e1.getX() - e2.getX());

	    if (yoffset <= maxVerticalOffset) {
	        if (computeAngle(xoffset, yoffset) > angleThreshold) {
	            // A rightward swipe needs more than 50 px of horizontal travel and more than 100
	            // px/s of horizontal speed.
	            if (e2.getX() - e1.getX() > swipeDistance && Math.abs(velocityX) > swipeVelocity) {
	        		computeFlingDistance(velocityX, e2.getEventTime() - e1.getEventTime());
	        		if (listener != null) {
	        			// A rightward swipe reports -1 and returns at once. Without a listener,
	        			// control falls through to the leftward test, which cannot pass for the
	        			// same swipe.
	        			listener.onFling(-1);
	        			return true;
	        		}
	            }
	            if (e1.getX() - e2.getX() > swipeDistance && Math.abs(velocityX) > swipeVelocity) {
	        		computeFlingDistance(velocityX, e2.getEventTime() - e1.getEventTime());
	        		if (listener != null) {
			            // A leftward swipe reports 1.
			            listener.onFling(1);
	        		}
	            }
	        }
	    }

	    // Returns true for every fling, whether or not it matched a swipe.
	    return true;
	}

    public void onLongPress2(MotionEvent e){

    }

    public void onShowPress2(MotionEvent e) {

    }

    public boolean onSingleTapUp2(MotionEvent e){
    	return false;
    }

    /**
     * Adapter that lets GestureObserver override the detector callbacks through its own methods
     * ending in 2.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            return GestureObserver.this.onDown2(e);
        }
        @Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return GestureObserver.this.onScroll2(e1, e2, distanceX, distanceY);
		}
        @Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return GestureObserver.this.onFling2(e1, e2, velocityX, velocityY);
		}

    	@Override
    	public void onLongPress(MotionEvent e) {
			GestureObserver.this.onLongPress2(e);
    	}
    	@Override
    	public void onShowPress(MotionEvent e) {
			GestureObserver.this.onShowPress2(e);
    	}
        @Override
    	public boolean onSingleTapUp(MotionEvent e){
        	return GestureObserver.this.onSingleTapUp2(e);
    	}

    }
}
