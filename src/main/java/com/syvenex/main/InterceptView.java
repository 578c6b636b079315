/*
 * A RelativeLayout that, while the shared flag PanelState.mIntercepting is set, takes every touch
 * away from its children and reads horizontal swipes. When a swipe ends it slides out the first
 * panel if that one is open, otherwise the second, otherwise the slide view, all held as static
 * views on SearchActivity. Only closing the slide view clears mIntercepting, which hands touches
 * back to the children.
 */
package com.syvenex.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.ralririo.ui.search.SearchActivity;

public class InterceptView extends RelativeLayout
{
	private int downX;
	public InterceptView(Context context)
	{
		super(context);
	}

	public InterceptView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Returning the shared flag means children get no touch events while a panel is being managed,
	 * and this view's onTouchEvent gets them all instead.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return PanelState.mIntercepting;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!PanelState.mIntercepting)
		{
			// With interception off, the layout behaves like a plain RelativeLayout.
			return super.onTouchEvent(event);
		}
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// The float x is cut down to whole pixels. For example 100.7 is stored as 100.
				downX = (int) event.getX();
				break;
			case MotionEvent.ACTION_UP:
				// 任一方向横向滑动超过20像素时，收起当前打开的面板
				if (Math.abs(event.getX() - downX) > 20 && PanelState.mIntercepting)
				{
					if (PanelState.firstPanelOpen)
					{
						// The view moves from its place by slideDistance along x over 500 ms, and
						// with repeat count 0 it plays once. Visibility is set to GONE right after
						// the animation starts.
						TranslateAnimation anim = new TranslateAnimation(0,
								PanelState.slideDistance, 0, 0);
						anim.setRepeatCount(0);
						anim.setDuration(500);
						anim.setRepeatMode(Animation.REVERSE);
						SearchActivity.firstPanelView.startAnimation(anim);
						SearchActivity.firstPanelView.setVisibility(View.GONE);
						PanelState.firstPanelOpen = false;
						PanelState.panelOpen = false;
					}
					else if (PanelState.secondPanelOpen)
					{
						TranslateAnimation anim = new TranslateAnimation(0,
								PanelState.slideDistance, 0, 0);
						anim.setRepeatCount(0);
						anim.setDuration(500);
						anim.setRepeatMode(Animation.REVERSE);
						SearchActivity.secondPanelView.startAnimation(anim);
						SearchActivity.secondPanelView.setVisibility(View.GONE);
						PanelState.secondPanelFlag = false;
						PanelState.secondPanelOpen = false;
						PanelState.panelOpen = false;
					}
					else
					{
						TranslateAnimation anim = new TranslateAnimation(0,
								PanelState.slideDistance, 0, 0);
						anim.setRepeatCount(0);
						anim.setDuration(500);
						anim.setRepeatMode(Animation.REVERSE);
						SearchActivity.slideView.startAnimation(anim);
						SearchActivity.slideView.setVisibility(View.GONE);
						// Only this branch stops interception. Closing either of the two panels
						// leaves this view still taking touches.
						PanelState.mIntercepting = false;
					}
				}
				break;
			default:
				break;
		}
		// The DOWN event is consumed so that this view goes on receiving the matching UP, which it
		// needs to measure the swipe.
		return true;
	}
}
