/*
 * Shows an order-style list screen that reveals a list only after a network request ends, and
 * offers a retry. onCreateView inflates the layout, fills an adapter with hardcoded items and
 * starts loadData. loadData switches to the loading view and sends a GET whose callbacks lead to
 * the list view on success or the error view on failure. Tapping the error view, or a short tap
 * through onTouch, runs loadData again. The three show methods share one rule: exactly one of
 * loading, error and list is visible at a time.
 */
package com.syvenex.intention;

import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privino.cake.R;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.util.CommonUtils;
import com.fenvatix.net.url.ShopApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity field is set in onCreate and used by loadData to build the request URL and by the
 * adapter to inflate rows, so both rely on onCreate having run first.
 */
public class IntentionListFragment extends MyFragment implements View.OnClickListener, View.OnTouchListener {
	private MyFragmentActivity activity;
	private ListView listView;
	private View contentView;
	private View loadingView;
	private View errorView;

	/**
	 * downX and downY hold the ACTION_DOWN position that later MOVE and UP events are measured
	 * against.
	 */
	private MotionEvent downEvent;
	private float downX, downY;

	public static IntentionListFragment newInstance() {
		IntentionListFragment fragment = new IntentionListFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MyFragmentActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.give_intention_page, container, false);
		listView = (ListView) contentView.findViewById(R.id.gi_lv);
		loadingView = contentView.findViewById(R.id.loading_page_content);
		errorView = contentView.findViewById(R.id.error_page_content);

		errorView.setOnClickListener(this);
		contentView.findViewById(R.id.go_back).setOnClickListener(this);

		// The adapter gets six identical hardcoded items, and the list keeps showing them whatever
		// the request returns.
		List<IntentionItem> list = new ArrayList<IntentionItem>();
		for (int i = 0; i < 6; i++) {
			IntentionItem wan = new IntentionItem();
			wan.orderNo = "123456789";
			wan.status = "待收货";
			wan.name = "阿福骚货蛋糕";
			wan.weight = "180磅";
			wan.price = "1.00";
			wan.hint = "温馨提示:对方48小时未接受心意,系统自动取消订单,退还商品金额";
			list.add(wan);
		}

		IntentionListAdapter typeselectadapter = new IntentionListAdapter(list);
		listView.setAdapter(typeselectadapter);
		// loadData runs after the adapter is set, and its first step hides the list behind the
		// loading view until a callback arrives.
		loadData();
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onReleaseSource() {
	}

	private void loadData() {
		showLoadingView();

		HttpUtils httpUtils = new HttpUtils();
		// The URL comes from ShopApi.productFilterParamsUrl(activity). A failure leads to
		// showErrorView and a success hands the response body to onDataLoaded.
		httpUtils.send(HttpRequest.HttpMethod.GET, ShopApi.productFilterParamsUrl(activity), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				showErrorView();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				onDataLoaded(responseInfo.result);
			}
		});
	}

	/**
	 * The body is received but not parsed. Only the view state changes, so the list contents stay
	 * as set in onCreateView.
	 */
	protected void onDataLoaded(String result) {
		showListView();
	}

	public void showListView() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	public void showErrorView() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	public void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A gesture counts as a drag once either axis moves more than 10 from the down point, and
		// returning false then lets it go elsewhere. A gesture that stays within 10 on both axes
		// reloads the data on release.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downEvent = MotionEvent.obtain(event);
			downX = downEvent.getX();
			downY = downEvent.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float moveXDistance = Math.abs(event.getX() - downX);
			float moveYDistance = Math.abs(event.getY() - downY);
			// Example: a down at (100,100) and a move to (104,115) give dx 4 and dy 15. Since 15 >
			// 10, the move is released with false only if CommonUtils.isSmallAngle(4, 15) also
			// holds.
			if ((moveYDistance > 10 || moveXDistance > 10) && CommonUtils.isSmallAngle(moveXDistance, moveYDistance)) {
				return false;
			}
			// otherwise the tap is still in progress
			return true;
		case MotionEvent.ACTION_UP:
			// These are recomputed because at UP the current position decides tap or drag.
			moveXDistance = Math.abs(event.getX() - downX);
			moveYDistance = Math.abs(event.getY() - downY);
			// Example: a down at (100,100) and an up at (103,105) give 3 and 5, both within 10, so
			// this counts as a tap and calls loadData.
			if (moveYDistance > 10 || moveXDistance > 10) {
				return false;
			} else {
				loadData();
				return true;
			}
		}
		// Any other action, such as a cancel, is not consumed.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		// Tapping the error view retries the same request.
		case R.id.error_page_content:
			loadData();
			break;
		}
	}

	/**
	 * The adapter keeps the list reference it is given, so changes to that list show up after the
	 * next redraw.
	 */
	public class IntentionListAdapter extends BaseAdapter {
		private List<IntentionItem> items = null;

		public IntentionListAdapter(List<IntentionItem> list) {
			items = list;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so an id does not follow an item if the list order
			// changes.
			return position;
		}

		// 优化ListView的类
		final class ItemViewHolder {
			TextView noView, nameView, amountView, priceView, hintView;
			RelativeLayout hintLayout;
			View hintContainer;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ItemViewHolder viewHolder;
			// A new row is inflated only when there is no recycled view. A recycled view carries
			// its ItemViewHolder in the tag, which saves repeated findViewById calls.
			if (view == null) {
				viewHolder = new ItemViewHolder();
				view = LayoutInflater.from(activity).inflate(R.layout.item_intention_list, null);
				viewHolder.noView = (TextView) view.findViewById(R.id.tv_item_order_list_no);
				viewHolder.nameView = (TextView) view.findViewById(R.id.tv_item_order_list_name);
				viewHolder.amountView = (TextView) view.findViewById(R.id.tv_item_order_list_amount);
				viewHolder.priceView = (TextView) view.findViewById(R.id.tv_item_order_list_pice);
				viewHolder.hintView = (TextView) view.findViewById(R.id.tv_item_order_list_hint);
				viewHolder.hintLayout = (RelativeLayout) view.findViewById(R.id.hint_rl);
				viewHolder.hintContainer = view.findViewById(R.id.lay_item_order_list_hint);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ItemViewHolder) view.getTag();
			}

			// 初始化文本显示
			viewHolder.noView.setText(items.get(position).orderNo);
			viewHolder.nameView.setText(items.get(position).name);
			viewHolder.amountView.setText(items.get(position).weight);
			// The price goes through the protect_price format string, so a price of "1.00" fills
			// its placeholder, for example producing something like "¥1.00" if the resource reads
			// "¥%s".
			String val = getString(R.string.protect_price);
			val = String.format(val, items.get(position).price);
			viewHolder.priceView.setText(val);
			viewHolder.hintView.setText(items.get(position).hint);
			// Registering even an empty listener makes the hint container clickable, so taps on it
			// stop there and do nothing instead of acting as a row tap.
			viewHolder.hintContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});

			return view;
		}

	}

	class IntentionItem {
		public String orderNo, status, name, weight, price, hint;
	}
}
