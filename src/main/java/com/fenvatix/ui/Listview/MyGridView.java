/*
 * GridView that falls back to two columns when the layout sets none, reports its scrolling state
 * to a SuiteHelper.MyBaseAdapter through the one MyScrollListener it installs, and grows to show
 * every row when its height is wrap_content.
 */
package com.fenvatix.ui.Listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * The grid form of MyListView: a two-column GridView whose MyBaseAdapter starts images only when
 * the grid is not moving. A wrap_content grid shows all its rows instead of scrolling.
 */
public class MyGridView extends GridView implements SuiteHelper.SuiteImp {

	private SuiteHelper.MyScrollListener scrollListener;
	private int requestedColumns = AUTO_FIT;

	public MyGridView(Context context) {
		super(context);
		this.init();
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// numColumns is read only to learn whether the layout set it; when absent it stays
		// AUTO_FIT.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.numColumns }, android.R.attr.gridViewStyle, 0);
		requestedColumns = a.getInt(0, AUTO_FIT);
		a.recycle();
		this.init();
	}

	private void init() {
		// Only an unset column count becomes 2; a count from XML is kept.
		if (requestedColumns == AUTO_FIT) {
			setNumColumns(2);
		}
		scrollListener = new SuiteHelper.MyScrollListener();
		super.setOnScrollListener(scrollListener);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// With no layout params or a wrap_content height, the grid is offered nearly unlimited
		// height so every row is measured; MAX_VALUE >> 2 fits the size bits of a MeasureSpec,
		// whose top two bits hold the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean isMoving() {
		return scrollListener.isMoving;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof SuiteHelper.MyBaseAdapter) {
			// Only a MyBaseAdapter gets scroll notices; other adapters are shown as usual.
			scrollListener.SetMyBaseAdapter((SuiteHelper.MyBaseAdapter) adapter);
		}
	}

	/**
	 * 清除gridview中各子项的holder
	 */
	public void clearListView() {
		for (int i = 0; i < getChildCount(); i++) {
			SuiteHelper.clearHolder(getChildAt(i));
		}
	}
}
