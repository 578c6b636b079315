// Stand-in for the android-wheel WheelView: a vertical wheel of adapter items, moved by drag and fling, that reports the centred item.
package com.fenvatix.ui.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows here are real child views placed by onLayout and moved with a translation, unlike the
 * library's WheelView, which extends View and draws its rows itself.
 */
public class WheelView extends ViewGroup {
	private WheelViewAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private int itemHeight;
	/** How far the rows are moved from their rest place; positive when the finger moved down. */
	private float offset;
	private float lastY;
	private boolean scrolling;
	private String colorValue;
	private final Scroller scroller;
	private int lastScrollerY;
	private VelocityTracker tracker;
	private final int minFling;
	private final Paint linePaint = new Paint();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				scrollBy(y - lastScrollerY);
				lastScrollerY = y;
				post(this);
			} else if (!snap()) {
				offset = 0;
				applyOffset();
				if (scrolling) {
					scrolling = false;
					onScrollingFinished();
				}
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		minFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		// The adapter is read only when rebuild runs, unlike the library, which registers a
		// DataSetObserver on the adapter and redraws when its data changes.
		this.adapter = adapter;
		rebuild();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		rebuild();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** The item is shown at once; animated is accepted for callers of the library's form. */
	public void setCurrentItem(int index, boolean animated) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = (index % count + count) % count;
		}
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuild();
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			l.onChanged(this, old, index);
		}
	}

	/** Shows the row whose text is value (with or without the adapter's unit) dark, the others light. */
	public void updateViewColor(String value) {
		colorValue = value;
		String unit = adapter instanceof AbstractWheelTextAdapter ? ((AbstractWheelTextAdapter) adapter).getTextType() : null;
		for (int i = 0; i < getChildCount(); i++) {
			TextView text = findText(getChildAt(i));
			if (text != null && value != null) {
				String s = text.getText().toString();
				boolean match = s.equals(value) || (unit != null && s.equals(value + unit));
				text.setTextColor(match ? 0xFF333333 : 0xFFAAAAAA);
			}
		}
	}

	/** Called when a drag starts and when the wheel has come to rest after it. */
	protected void onScrollingStarted() {
	}

	protected void onScrollingFinished() {
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private static TextView findText(View v) {
		if (v instanceof TextView) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = findText(g.getChildAt(i));
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Makes the rows from one above the visible ones to one below; rows past the ends stay empty. */
	private void rebuild() {
		removeAllViews();
		int count = getCount();
		if (count == 0) {
			return;
		}
		if (currentItem >= count) {
			currentItem = count - 1;
		}
		int half = visibleItems / 2;
		for (int i = currentItem - half - 1; i <= currentItem + half + 1; i++) {
			int index = cyclic ? (i % count + count) % count : i;
			boolean inRange = index >= 0 && index < count;
			// The library asks the adapter for an empty item for such places; this stub instead
			// builds item 0 and hides it.
			View item = adapter.getItem(inRange ? index : 0, null, this);
			if (item == null) {
				item = new View(getContext());
			}
			if (!inRange) {
				item.setVisibility(INVISIBLE);
			}
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		if (colorValue != null) {
			updateViewColor(colorValue);
		}
		applyOffset();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int maxWidth = 0;
		itemHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = Math.max(itemHeight, child.getMeasuredHeight());
			maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
		}
		int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? width : maxWidth;
		int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : itemHeight * visibleItems;
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = centerTop() - (visibleItems / 2 + 1) * itemHeight;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, top, r - l, top + itemHeight);
			top += itemHeight;
		}
	}

	private int centerTop() {
		return (getHeight() - itemHeight) / 2;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Only two plain lines mark the centre row here, where the library draws a centre drawable
		// and gradient shadows at the top and bottom.
		super.dispatchDraw(canvas);
		int top = centerTop();
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
	}

	private void applyOffset() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setTranslationY(offset);
		}
	}

	/** Moves the rows by dy pixels, stepping the current item each time a whole row has passed. */
	private void scrollBy(float dy) {
		if (itemHeight == 0) {
			return;
		}
		offset += dy;
		while (offset >= itemHeight || offset <= -itemHeight) {
			int step = offset > 0 ? -1 : 1;
			int before = currentItem;
			setCurrentItem(currentItem + step);
			if (currentItem == before) {
				offset = 0;
				break;
			}
			offset += step * itemHeight;
		}
		if (!cyclic && ((currentItem == 0 && offset > 0) || (currentItem == getCount() - 1 && offset < 0))) {
			offset = 0;
		}
		applyOffset();
	}

	/** Starts moving to the nearest row; false when the wheel is already on one. */
	private boolean snap() {
		int target;
		if (offset > itemHeight / 2f) {
			target = Math.round(itemHeight - offset);
		} else if (offset < -itemHeight / 2f) {
			target = Math.round(-itemHeight - offset);
		} else {
			target = Math.round(-offset);
		}
		if (target == 0) {
			return false;
		}
		lastScrollerY = 0;
		scroller.startScroll(0, 0, 0, target, 200);
		post(animation);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCount() == 0 || !isEnabled()) {
			return false;
		}
		if (tracker == null) {
			tracker = VelocityTracker.obtain();
		}
		tracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			removeCallbacks(animation);
			lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				onScrollingStarted();
			}
			scrollBy(event.getY() - lastY);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracker.computeCurrentVelocity(1000);
			int velocity = (int) tracker.getYVelocity();
			tracker.recycle();
			tracker = null;
			lastScrollerY = 0;
			if (Math.abs(velocity) > minFling) {
				scroller.fling(0, 0, 0, velocity, 0, 0, -itemHeight * getCount(), itemHeight * getCount());
			}
			post(animation);
			break;
		}
		return true;
	}
}
