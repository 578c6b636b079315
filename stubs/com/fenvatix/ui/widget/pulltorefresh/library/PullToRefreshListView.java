// Stand-in for the PullToRefresh library's PullToRefreshListView (fork): pull to refresh around the app's MyListView.
package com.fenvatix.ui.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvatix.ui.Listview.MyListView;

public class PullToRefreshListView extends PullToRefreshBase<MyListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected MyListView createRefreshableView(Context context, AttributeSet attrs) {
		return new MyListView(context);
	}
}
