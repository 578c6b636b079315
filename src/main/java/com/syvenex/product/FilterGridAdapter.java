/*
 * Shows filter options in a grid in which at most one cell can be selected. setItems replaces the
 * list and clears the selection. setViewData binds each recycled holder and styles it from
 * selectedPosition. The shared click listener changes selectedPosition and restyles only the
 * affected cells, not the whole grid. bindSelection also writes the selection into each item's
 * isSelect flag, so the data follows what is on screen.
 */
package com.syvenex.product;

import android.graphics.Color;
import android.mysupport.v4.app.MyFragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privino.cake.R;
import com.ralririo.product.ProductFilterParams.ParamsItemData;
import com.fenvatix.ui.Listview.MyGridView;
import com.fenvatix.ui.Listview.SuiteHelper;
import com.fenvatix.ui.Listview.SuiteHelper.Holder;

import java.util.ArrayList;

public class FilterGridAdapter extends SuiteHelper.MyBaseAdapter {

	private ArrayList<ParamsItemData> items;

	/**
	 * -1 means no cell is selected; any other value is an index into items.
	 */
	int selectedPosition = -1;

	private MyGridView gridView;

	private MyFragmentActivity activity;

	public FilterGridAdapter(MyGridView move, MyFragmentActivity actitiy) {
		super(move);
		gridView = move;
		this.activity = actitiy;
	}

	/**
	 * selectedPosition is cleared on each call, since an earlier index does not apply to the new list.
	 */
	public void setItems(ArrayList<ParamsItemData> list) {
		items = list;
		selectedPosition = -1;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public ParamsItemData getParamsItem(int position) {

		// Returns null when no list is set or the position is at or past the end of the list.
		return items != null && position < items.size() ? items.get(position)
				: null;
	}

	@Override
	public Object getItem(int position) {
		return getParamsItem(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public void onStartImage(int position, View convertView, Holder holder) {

	}

	@Override
	public void setViewData(int position, View convertView, ViewGroup parent,
			Holder holder) {

		ParamsItemData data = getParamsItem(position);
		if (data != null) {
			FilterItemHolder gridh = (FilterItemHolder) holder;

			gridh.titleView.setText(data.toString());
			// Every bind restyles the holder, so a recycled view that last showed the selected
			// cell is reset to normal when it shows another row.
			gridh.bindSelection(selectedPosition == position, data);
			// All cells share one listener, which finds the tapped cell's holder through the view
			// it receives.
			convertView.setOnClickListener(itemClickListener);
		}

	}

	@Override
	public Holder createNewHolder() {

		return new FilterItemHolder();
	}

	public class FilterItemHolder extends Holder {
		public TextView titleView;
		private View itemView;

		/**
		 * Sets the text color and the view's selected state, and writes the same flag into
		 * data.isSelect.
		 */
		public void bindSelection(boolean select, ParamsItemData data) {
			if (select) {
				titleView.setTextColor(Color.WHITE);
				itemView.setSelected(true);
				data.isSelect = true;
			} else {
				titleView
						.setTextColor(activity.getResources().getColor(
								R.color.fh_837a70_color));
				itemView.setSelected(false);
				data.isSelect = false;
			}
		}

		@Override
		public View getHolderView(ViewGroup rootView, int position) {
			// Inflates with the grid as parent but does not attach, so the layout params come from
			// the grid.
			itemView = activity.getLayoutInflater().inflate(
					R.layout.product_shaixuan_item, rootView, false);
			titleView = (TextView) itemView.findViewById(R.id.shaixuan_item);
			return itemView;
		}

	}

	private OnClickListener itemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			FilterItemHolder gridh = (FilterItemHolder) SuiteHelper
					.getHolder(v);
			int positon = gridh.getPosition();
			// Tapping the cell that is already selected clears it and leaves nothing selected.
			if (positon == selectedPosition) {
				gridh.bindSelection(false, getParamsItem(gridh.getPosition()));
				selectedPosition = -1;
			} else {
				gridh.bindSelection(true, getParamsItem(gridh.getPosition()));
				// 如果第一次选中
				if (selectedPosition == -1) {
					selectedPosition = gridh.getPosition();
				} else {
					// Finds the old cell's view in the grid to unstyle it. For example, with cell
					// 2 selected, tapping cell 5 styles cell 5, unstyles cell 2 and sets
					// selectedPosition to 5.
					View view = SuiteHelper.getContentView(gridView,
							selectedPosition);
					FilterItemHolder gridselect = (FilterItemHolder) SuiteHelper
							.getHolder(view);
					gridselect
							.bindSelection(false,
									getParamsItem(selectedPosition));
					selectedPosition = gridh.getPosition();
				}
			}

		}
	};

}
