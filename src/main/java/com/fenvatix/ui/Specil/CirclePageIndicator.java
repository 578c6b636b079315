/*
 * Draws count evenly spaced dots, filling the one at current, and measures itself from count and a
 * 3dp radius. It registers itself on a pager in setViewPager and folds each page position into
 * 0..count-1 with wrap. It repaints, then forwards the wrapped selection and scroll positions and
 * the unchanged scroll state to the optional listener. The dot count comes only from setCount;
 * with count 0 nothing is drawn and positions pass through as they are.
 */
package com.fenvatix.ui.Specil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of count dots under a ViewPager, the dot of the selected page filled. A looping pager may
 * have more pages than dots: page positions are taken modulo count, also in the positions passed
 * on to the listener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private int count;
	private int current;
	private ViewPager.OnPageChangeListener listener;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is fixed at construction: 3dp, so 6px at density 2.
		radius = 3 * context.getResources().getDisplayMetrics().density;
	}

	public void setCount(int count) {
		this.count = count;
		// A new count changes the measured width, so layout must run again as well as drawing.
		requestLayout();
		invalidate();
	}

	public void setViewPager(ViewPager pager) {
		pager.addOnPageChangeListener(this);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * With count 4, position 9 becomes 1; a count of 0 returns the position unchanged instead of
	 * dividing by zero.
	 */
	private int wrap(int position) {
		return count > 0 ? position % count : position;
	}

	@Override
	public void onPageSelected(int position) {
		current = wrap(position);
		invalidate();
		if (listener != null) {
			listener.onPageSelected(current);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(wrap(position), positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot takes 4 radii of width, its 2r diameter plus 2r of gap: 5 dots at radius 6 need
		// 120px plus padding.
		int w = (int) (count * radius * 4) + getPaddingLeft() + getPaddingRight();
		int h = (int) (radius * 4) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float step = radius * 4;
		// The first dot center is half a step into the centered row: width 200, 5 dots, step 24
		// gives (200 - 120) / 2 + 12 = 52.
		float x = (getWidth() - count * step) / 2 + step / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? 0xFFFF8A00 : 0xFFCCCCCC);
			canvas.drawCircle(x + i * step, y, radius, paint);
		}
	}
}
