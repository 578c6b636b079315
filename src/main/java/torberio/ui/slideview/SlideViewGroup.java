/*
 * Stacks a slide panel above a content area and lets a vertical drag move the whole group between
 * two scroll positions. initScrollers creates the two containers. onMeasure makes the group as
 * tall as the available height plus the panel height, and onLayout puts the panel at the top with
 * the content below it. The overridden base-class callbacks keep scrollY between -slideHeight and
 * 0 during a drag, and on touch up or a tap the group animates to an end. The dragging and
 * velocity fields come from the base class.
 */
package torberio.ui.slideview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class SlideViewGroup extends myBaseView {

	private View slideView;
	private int slideHeight;
	private View contentView;
	private ViewGroup slideGroup;
	private ViewGroup contentGroup;
	private Activity activity;

	public SlideViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (Activity) context;
		initScrollers();
	}

	private void initScrollers() {

		// Holds one child at a time: the single-argument addView clears the group first and
		// records the child as slideView. Other addView overloads bypass this override.
		slideGroup = new ViewGroup(getContext()) {

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				int childCont = getChildCount();
				if (childCont >= 1) {
					for (int i = 0; i < childCont; i++) {
						View view = getChildAt(i);
						int w = view.getMeasuredWidth();
						int h = view.getMeasuredHeight();
						view.layout(0, 0, w, h);
					}
				}
			}

			@Override
			public void addView(View child) {
				slideGroup.removeAllViews();
				super.addView(child);
				slideView = child;
			}

			// Every child is measured, but the group is forced to the height of the last one.
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int childCont = getChildCount();
				if (childCont >= 1) {
					int height = 0;
					for (int i = 0; i < childCont; i++) {
						View view = getChildAt(i);
						view.measure(widthMeasureSpec, heightMeasureSpec);
						height = view.getMeasuredHeight();
					}
					super.onMeasure(widthMeasureSpec,
							MeasureSpec.makeMeasureSpec(height,
									MeasureSpec.EXACTLY));
				} else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			}
		};

		// Lays each child at the top-left with the same measure specs the group receives. Its
		// single-argument addView records the latest child as contentView.
		contentGroup = new ViewGroup(activity) {

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				int childCont = getChildCount();
				if (childCont >= 1) {
					for (int i = 0; i < childCont; i++) {
						View view = getChildAt(i);
						int w = view.getMeasuredWidth();
						int h = view.getMeasuredHeight();
						view.layout(0, 0, w, h);
					}
				}
			}

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int childCont = getChildCount();
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				if (childCont >= 1) {
					for (int i = 0; i < childCont; i++) {
						View view = getChildAt(i);
						view.measure(widthMeasureSpec, heightMeasureSpec);
					}
				}
			}

			@Override
			public void addView(View child) {
				super.addView(child);
				contentView = child;
			}
		};
		// contentGroup is added before slideGroup, so the panel is drawn above the content where
		// they overlap. The fixed ids text1 and text2 are what getContentGroupID and
		// getSlideGroupID return.
		contentGroup.setBackgroundResource(android.R.color.white);
		removeAllViews();
		addView(contentGroup);
		addView(slideGroup);
		contentGroup.setId(android.R.id.text1);//内容区域id
		slideGroup.setId(android.R.id.text2);
	}

	/**
	 * @Description: 默认为android id text1
	 */
	public int getContentGroupID() {
		return android.R.id.text1;
	}

	public ViewGroup getContentGroupView() {
		return contentGroup;
	}

	public View getContentView() {
		return contentView;
	}

	/**
	 * @Description: 默认为android id text2
	 */
	public int getSlideGroupID() {
		return android.R.id.text2;
	}

	public View getSlideViewContent() {
		return slideView;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 测量滑动内容高度
		this.slideGroup.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED));
		slideHeight = slideGroup.getMeasuredHeight();
		// 测量内容区域
		contentGroup.measure(widthMeasureSpec, heightMeasureSpec);
		// The group asks for the available height plus the panel height in the incoming mode; for
		// example, 1000 + 200 = 1200.
		int hh = MeasureSpec.getSize(heightMeasureSpec);

		super.onMeasure(
				widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(hh + slideHeight,MeasureSpec.getMode(heightMeasureSpec)));//滑动部分+内容部分
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = contentGroup.getMeasuredWidth();
		// The content is laid out from slideHeight down to the group's bottom, and the panel
		// occupies 0 to its own height at the top.
		contentGroup.layout(0, slideHeight, w, getMeasuredHeight());
		slideGroup.layout(0, 0, slideGroup.getMeasuredWidth(),
				slideGroup.getMeasuredHeight());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = super.dispatchTouchEvent(ev);
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}


	@Override
	public boolean onDown3(MotionEvent e) {
		return super.onDown3(e);
	}

	@Override
	public boolean onScrollEvent(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		setScrollingCacheEnabled(true);
		// velocity receives the scroll position when a drag starts, and each later move adds the
		// finger's total travel since e1. With slideHeight 200, starting at -150 and moving 100 px
		// down gives -50; moving 100 px up gives -250, which is clamped to -200.
		if (!dragging) {
			velocity = getScrollY();
			dragging = true;
		}
		float currentScrollDelta = -(e1.getY()-e2.getY());

		int scrollOffset = Math.round(velocity + currentScrollDelta);
		if (scrollOffset > 0) {
			scrollOffset = 0;
		} else if (scrollOffset < -slideHeight) {
			scrollOffset = -slideHeight;
		}
		scrollTo(0, scrollOffset);
		return super.onScrollEvent(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onSingleTapEvent(MotionEvent e) {
		// A tap outside a drag returns the group to scrollY 0 by animation if it is elsewhere. A
		// tap during a drag is consumed.
		if (!dragging) {
			int curr=getScrollY();
			if (curr != 0) {
				animateScroll(true);
			}
			return super.onSingleTapEvent(e);
		}
		return true;
	}

	@Override
	protected void handleTouchUp(MotionEvent ev) {
		super.handleTouchUp(ev);
		if (dragging) {
			dragging = false;

			int curr = getScrollY();
			// If the drag stopped between the ends, the group settles by the halfway rule. With
			// slideHeight 200, -80 is above -100 and goes to 0, while -130 goes to -200.
			if (curr == 0 || curr == -slideHeight) {
				return;
			}
			boolean needup = false;
			if (curr > -slideHeight / 2) {
				needup = true;
			}
			animateScroll(needup);
		}
	}

	/**
	 * Resets the real scroll to 0 and plays a 200 ms decelerating translation from the old visual
	 * offset to the target. For example, scrollY -130 heading down gives from 130 and to 200, so
	 * the view does not jump at the start.
	 */
	private void animateScroll(final boolean needup) {

		int from = -getScrollY();

		int to = 0;
		if (needup) {
			scrollTo(0, 0);
		} else {
			to = slideHeight;
			scrollTo(0, 0);
		}

		clearAnimation();
		TranslateAnimation anim = null;
		anim = new TranslateAnimation(0, 0, from, to);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {

			}

			// setFillAfter(false) drops the translation when the animation ends, so the real
			// scroll is set to -slideHeight here to keep the panel where it stopped. The upward
			// case already scrolled to 0 at the start.
			public void onAnimationEnd(Animation animation) {
				if (!needup) {
					scrollTo(0, -slideHeight);
				}

			}
		});
		anim.setDuration(200);

		anim.setFillAfter(false);
		anim.setInterpolator(new DecelerateInterpolator());
		startAnimation(anim);
	}
}
