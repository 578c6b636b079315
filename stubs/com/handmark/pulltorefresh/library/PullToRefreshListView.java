// Stand-in for the PullToRefresh library's PullToRefreshListView: pull to refresh around a plain ListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context);
		// as in the library, the list's first row is the refreshing header (callers index items from position 1)
		list.addHeaderView(new android.widget.FrameLayout(context), null, false);
		return list;
	}
}
