// Stand-in for the PullToRefresh library's PullToRefreshBase (handmark packaging): the fork's PullToRefreshBase (written once), with this packaging's refresh callback and k() for onRefreshComplete, as the callers call it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class PullToRefreshBase<T extends View> extends com.fenvatix.ui.widget.pulltorefresh.library.PullToRefreshBase<T> {

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(final OnRefreshListener2<T> listener) {
		setOnRefreshListener(new com.fenvatix.ui.widget.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<T>() {
			@Override
			public void onPullDownToRefresh(com.fenvatix.ui.widget.pulltorefresh.library.PullToRefreshBase<T> refreshView) {
				listener.onPullDownToRefresh(PullToRefreshBase.this);
			}

			@Override
			public void onPullUpToRefresh(com.fenvatix.ui.widget.pulltorefresh.library.PullToRefreshBase<T> refreshView) {
				listener.onPullUpToRefresh(PullToRefreshBase.this);
			}
		});
	}

	public void k() {
		onRefreshComplete();
	}
}
