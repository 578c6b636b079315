/*
 * Builds one TextView tab per adapter page in a LinearLayout inside the horizontal scroller, and
 * registers the strip as the pager's page-change listener. Tabs are made once from the adapter's
 * count in setViewPager, so the pager needs its adapter before that call. select recolors the
 * tabs, scrolls the chosen one toward the center and stores the index that onDraw uses for the
 * underline. All three page callbacks are forwarded to the optional listener.
 */
package com.fenvatix.ui.MyView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of tabs, one per page title of a ViewPager, with a line under the selected tab.
 * Tapping a tab shows its page; page changes are passed on to the listener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private final LinearLayout tabs;
	private final Paint linePaint = new Paint();
	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * Index of the underlined tab; onDraw draws nothing when no child sits at this index.
	 */
	private int selected;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Stretches the inner row to at least the strip's width, so the weighted tabs share the
		// full width when they fit.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; without this the underline would never be painted.
		setWillNotDraw(false);
		tabs = new LinearLayout(context);
		addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		linePaint.setColor(0xFFFF6A6A);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(this);
		tabs.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			// A page with no title shows its 1-based position, so page 0 shows "1".
			tab.setText(title == null ? String.valueOf(i + 1) : title);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(pad, 0, pad, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 splits the row's spare space evenly among the tabs.
			tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		// Matches the colors and underline to the pager's current page at once, without waiting
		// for a page change.
		select(pager.getCurrentItem());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	private void select(int position) {
		selected = position;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTextColor(i == position ? 0xFFFF6A6A : 0xFF666666);
		}
		View tab = tabs.getChildAt(position);
		if (tab != null) {
			// Centers the tab: tab left 400, tab width 100, strip width 300 gives a target of 400
			// - (300 - 100) / 2 = 300; smoothScrollTo keeps the target inside the scrollable
			// range.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		// The underline is drawn from selected in onDraw, so a redraw is needed for it to move.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabs.getChildAt(selected);
		if (tab != null) {
			float h = 2 * getResources().getDisplayMetrics().density;
			// A 2dp bar along the bottom edge, spanning the selected tab's left to right edge as
			// laid out in the row.
			canvas.drawRect(tab.getLeft(), getHeight() - h, tab.getRight(), getHeight(), linePaint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The strip updates before the listener is told, so the listener sees the new tab already
		// selected.
		select(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
