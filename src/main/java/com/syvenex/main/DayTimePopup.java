/*
 * Presents two linked wheels, days and times, in a full-screen dimmed popup and reports the chosen
 * pair to a callback. The day wheel reads the days array through DayWheelAdapter. Whenever the day
 * changes outside a scroll, or a scroll ends, updateTimes rebuilds the time wheel from the
 * matching row of times and resets it to its first entry. Confirm reads both wheels, calls the
 * listener and then dismisses; cancel only dismisses.
 */
package com.syvenex.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.privino.cake.R;

public class DayTimePopup extends PopupWindow {

	private View contentView;
	private String[] days;
	private String[][] times;
	private Context context;
	WheelViewTime dayWheel = null;
	WheelViewTime timeWheel = null;
	private TimeSelectListener timeListener;

	/**
	 * True while the day wheel is being dragged, so the day changes passed through mid-drag skip
	 * rebuilding the time wheel until the scroll settles.
	 */
	private boolean dayScrolling = false;

	public DayTimePopup(final Activity context, String goodstype, final String[] days, final String[][] times,
			final TimeSelectListener myButtonOnClickListener) {
		super(context);
		this.context = context;

		// 获取LayoutInflater实例
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 调用inflate方法
		contentView = inflater.inflate(R.layout.time_layout, null);
		dayWheel = (WheelViewTime) contentView.findViewById(R.id.select_day);
		timeWheel = (WheelViewTime) contentView.findViewById(R.id.select_time);

		this.times = times;
		this.days = days;
		this.timeListener = myButtonOnClickListener;
		contentView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int dayId = dayWheel.getCurrentItem();
				int timeId = timeWheel.getCurrentItem();
				// A day with no times leaves the time wheel empty, so no pair is reported. For
				// example, with times {{"9:00"},{}} and the second day chosen, confirm just closes
				// the popup.
				if(times[dayId].length!=0)
				{
					myButtonOnClickListener.OnTimeClickListener(days[dayId], times[dayId][timeId]);
				}
				dismiss();
			}
		});
		contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		this.getBackground().setAlpha(100);

		// 设置可见条目
		dayWheel.setVisibleItems(3);
		dayWheel.setViewAdapter(new DayWheelAdapter(context));
		timeWheel.setVisibleItems(5);
		// 日期改变时更新时间列表（滚动中不更新）
		dayWheel.addChangingListener(new TimeChangedListener() {
			@Override
			public void onChanged(WheelViewTime wheel, int oldValue, int newValue) {
				if (!dayScrolling) {
					updateTimes(timeWheel, times, newValue);
				}
			}
		});

		dayWheel.addScrollingListener(new TimeScrollListener() {
			@Override
			public void onScrollingStarted(WheelViewTime wheel) {
				dayScrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelViewTime wheel) {
				dayScrolling = false;
				// Rebuilds once, with the day the wheel finally settled on, to cover the changes
				// skipped while dragging.
				updateTimes(timeWheel, times, dayWheel.getCurrentItem());
			}
		});
		dayWheel.setCurrentItem(1);
	}

	// 滑动时间
	private void updateTimes(WheelViewTime time, String[][] mTime, int index) {
		// 当天的时间列表
		ArrayWheelAdapter2<String> adapter = new ArrayWheelAdapter2<String>(context, mTime[index]);
		// 字体大小
		adapter.setTextSize(22);
		// 为wheel添加适配器
		time.setViewAdapter(adapter);
		// 重置当前项
		time.setCurrentItem(0);
	}

	private class DayWheelAdapter extends LayoutWheelAdapter {
		/**
		 * Constructor
		 */
		protected DayWheelAdapter(Context context) {
			// Item rows come from the country_layout layout, and each label is written into its
			// country_name view.
			super(context, R.layout.country_layout, 0);
			this.setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);

			return view;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Labels and the item count come straight from the days array passed to the popup, so
			// wheel positions map one to one onto its indexes.
			return days[index];
		}

		@Override
		public int getItemsCount() {
			return days.length;
		}
	}

	/**
	 * Receives the selected day and time strings when confirm is pressed and the chosen day has at
	 * least one time.
	 */
	public interface TimeSelectListener {
		public void OnTimeClickListener(String day, String time);
	}
}
