// Stand-in for the PullToRefresh library's PullToRefreshGridView (fork): pull to refresh around the app's MyGridView.
package com.fenvatix.ui.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvatix.ui.Listview.MyGridView;

public class PullToRefreshGridView extends PullToRefreshBase<MyGridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected MyGridView createRefreshableView(Context context, AttributeSet attrs) {
		return new MyGridView(context);
	}
}
