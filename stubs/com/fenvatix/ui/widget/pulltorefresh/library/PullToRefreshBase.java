// Stand-in for the PullToRefresh library's PullToRefreshBase: wraps a refreshable view, shows a header while it is pulled down from its top, and calls onRefresh when released far enough.
package com.fenvatix.ui.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_DOWN_TO_REFRESH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** The header's texts; the label is shown under the pull state. */
	public interface LoadingLayout {
		void setLastUpdatedLabel(CharSequence label);
	}

	private final T refreshableView;
	private final TextView header;
	private final int touchSlop;
	private final int refreshHeight;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private OnLastItemVisibleListener onLastItemVisibleListener;
	private boolean lastItemShown;
	private CharSequence lastUpdatedLabel;
	private boolean refreshing;
	private boolean pulling;
	private float downX;
	private float downY;

	private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			checkLastItem();
		}
	};

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(0xFF666666);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its very top, so a downward pull means refresh. */
	protected boolean isReadyForPullStart() {
		// The library leaves this abstract so that each subclass decides; here a default is given
		// for list views and plain scrolled views.
		if (refreshableView instanceof AbsListView) {
			AbsListView list = (AbsListView) refreshableView;
			if (list.getChildCount() == 0) {
				return true;
			}
			return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		return refreshableView.getScrollY() == 0;
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		onLastItemVisibleListener = listener;
	}

	public LoadingLayout getLoadingLayoutProxy() {
		return new LoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				lastUpdatedLabel = label;
				setHeaderHeight(header.getLayoutParams().height);
			}
		};
	}

	public void onRefreshComplete() {
		refreshing = false;
		// The header drops to zero height at once, where the library animates it back.
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
		CharSequence state = refreshing ? "正在刷新…" : height >= refreshHeight ? "松开刷新" : "下拉刷新";
		header.setText(lastUpdatedLabel == null ? state : state + "\n" + lastUpdatedLabel);
	}

	private void checkLastItem() {
		if (onLastItemVisibleListener == null || !(refreshableView instanceof AbsListView)) {
			return;
		}
		AbsListView list = (AbsListView) refreshableView;
		int count = list.getCount();
		boolean shown = count > 0 && list.getLastVisiblePosition() >= count - 1;
		// Reported once each time the end comes into view.
		if (shown && !lastItemShown) {
			onLastItemVisibleListener.onLastItemVisible();
		}
		lastItemShown = shown;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		refreshableView.getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
	}

	@Override
	protected void onDetachedFromWindow() {
		refreshableView.getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (!refreshing && mode != Mode.DISABLED && dy > touchSlop && dy > Math.abs(ev.getX() - downX)
					&& isReadyForPullStart()) {
				pulling = true;
			}
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return mode != Mode.DISABLED && !refreshing;
		case MotionEvent.ACTION_MOVE:
			if (pulling) {
				setHeaderHeight((int) Math.max(0, (ev.getY() - downY - touchSlop) / 2));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				if (header.getLayoutParams().height >= refreshHeight) {
					refreshing = true;
					setHeaderHeight(refreshHeight);
					callRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Only pulls from the top exist in this stub, so onPullUpToRefresh is never called, unlike the
	 * library, which calls it after a pull from the end.
	 */
	private void callRefresh() {
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			onRefreshListener2.onPullDownToRefresh(this);
		}
	}
}
