// Stand-in for the PLA library's MultiColumnListView: header views above the adapter's items, which are laid out in two columns in turn.
package com.fenvatix.ui.PLAListView.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.fenvatix.ui.PLAListView.internal.PLA_AbsListView;

import java.util.ArrayList;
import java.util.List;

public class MultiColumnListView extends PLA_AbsListView {
	/**
	 * Fixed at two here, whereas the library reads the column count from the view's XML
	 * attributes.
	 */
	private static final int COLUMNS = 2;
	private LinearLayout headers;
	private LinearLayout columns;
	private ListAdapter adapter;
	private final List<View> items = new ArrayList<View>();
	private final List<Integer> itemTypes = new ArrayList<Integer>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public MultiColumnListView(Context context) {
		super(context);
		init(context);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		headers = new LinearLayout(context);
		headers.setOrientation(LinearLayout.VERTICAL);
		columns = new LinearLayout(context);
		columns.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < COLUMNS; i++) {
			LinearLayout column = new LinearLayout(context);
			column.setOrientation(LinearLayout.VERTICAL);
			columns.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		content.addView(headers, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		content.addView(columns, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void addHeaderView(View v) {
		headers.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		populate();
	}

	@Override
	protected int getItemCount() {
		return items.size();
	}

	@Override
	protected View getItemView(int position) {
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	/** Asks the adapter for every item again, handing back the view that showed the same position before. */
	private void populate() {
		// Every adapter item gets a view at once, kept in the columns whether on screen or not,
		// unlike the library's list, which makes views only for rows in view and recycles those
		// that scroll away.
		List<View> oldItems = new ArrayList<View>(items);
		List<Integer> oldTypes = new ArrayList<Integer>(itemTypes);
		items.clear();
		itemTypes.clear();
		for (int c = 0; c < COLUMNS; c++) {
			((ViewGroup) columns.getChildAt(c)).removeAllViews();
		}
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			int type = adapter.getItemViewType(i);
			View convert = i < oldItems.size() && oldTypes.get(i) == type ? oldItems.get(i) : null;
			// Items alternate between the columns by position, unlike the library, which puts each
			// new item into whichever column is currently shortest.
			ViewGroup column = (ViewGroup) columns.getChildAt(i % COLUMNS);
			View view = adapter.getView(i, convert, column);
			if (view != null) {
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				column.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height));
			}
			items.add(view);
			itemTypes.add(type);
		}
		reportScroll();
	}
}
