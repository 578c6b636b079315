/*
 * Lets the user pick a shop for the cart from a list of nearby shops followed by more shops, each
 * group under its own header row. onCreate reads the result code, the brand id and the currently
 * chosen shop. onActivityCreated sets up the page and calls onRefresh, which builds the brand
 * request and loads page 1 through getProductInfo; the handler passes each response to showShops,
 * which builds the combined list. Tapping a row returns that shop in an Intent with the stored
 * result code and closes the activity with a roll-down animation.
 */
package com.syvenex.cart;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privino.cake.R;
import com.module.baselist.PagedListFragment;
import com.module.baselist.BaseListItemHolder;
import com.syvenex.common.PageLayout;
import com.ralririo.base.BaseItemData;
import com.ralririo.shop.shopItemData;
import com.ralririo.shop.shopListData;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.net.request.NetRequest;
import com.fenvatix.util.DensityUtils;

import java.util.ArrayList;

public class CartChooseShopFragment extends PagedListFragment{
	
	public final String tag = "com.syvenex.cart.CartChooseShopFragment";

	/**
	 * resultCode is echoed back to the caller through setResult; chooseItem is the shop shown as
	 * already selected.
	 */
	public static CartChooseShopFragment newInstance(int resultCode, String brand_id, shopItemData chooseItem) {
		CartChooseShopFragment fragment = new CartChooseShopFragment();
		Bundle bun = new Bundle();
		bun.putInt("resultCode", resultCode);
		bun.putString("brand_id", brand_id);
		bun.putParcelable("chooseItem", chooseItem);
		fragment.setArguments(bun);
		return fragment;
	}

	private PageLayout contentPage;
	private NetRequest dataLoader;

	private NetRequest.RequestParams request;
	public ArrayList<shopItemData> shops;
	private int resultCode;
	private shopItemData chosenShop;
	private String brandId;
	private boolean hasMore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dataLoader = new NetRequest(activity);
		Bundle bun = getArguments();

		if (bun != null) {
			resultCode = bun.getInt("resultCode");
			brandId = bun.getString("brand_id");
			chosenShop = bun.getParcelable("chooseItem");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentPage = PageLayout.create(activity, inflater, container);

		View view = super.onCreateView(inflater, contentPage.getContentContainer(), savedInstanceState);
		contentPage.setContentView(view);
		return contentPage.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		contentPage.showBackButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		contentPage.setTitle(R.string.cart_choose_shop);

		onRefresh();

		setBackgroundResource(R.color.fh_fffcf7_color);
		// One dp converted to pixels, so the divider is one dp thick at any screen density.
		int diverh = DensityUtils.dpToPxFromContext(1.0f, activity);
		getCurrListView().setDivider(new ColorDrawable(0xffeaeaea));
		getCurrListView().setDividerHeight(diverh);

	}

	@Override
	public void onItemClick(View parent, View view, int position, long id) {
		shopItemData data = (shopItemData) getItem(position);
		Intent intent = new Intent();
		intent.putExtra("shopItemData", data);
		// The caller receives the shop under the "shopItemData" extra, together with the result
		// code given at creation.
		activity.setResult(resultCode, intent);

		// Set before finish so the closing transition uses these animations.
		activity.overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
		activity.finish();

	}

	/**
	 * Finds the row's views once per inflated row; bindShop reuses them for each item bound to
	 * that row.
	 */
	private class ShopItemHolder extends BaseListItemHolder {

		private TextView categoryView;
		private TextView nameView;
		private String nameFormat;
		private TextView descView;
		private View namesView;
		private View checkView;

		@Override
		public void setHolderWithDataAndEvent(BaseItemData object,
				int position, View convertView) {
			bindShop((shopItemData) object, position, convertView);
		}

		public void bindShop(shopItemData data, int position, View convertView) {

			// Both row kinds start hidden, so a recycled view from the other kind shows no stale
			// parts.
			categoryView.setVisibility(View.GONE);
			namesView.setVisibility(View.GONE);
			if (data.isShop) {
				namesView.setVisibility(View.VISIBLE);
				String formattedName = String.format(nameFormat, data.name, data.shop_name);
				nameView.setText(data.name + "\t" + data.shop_name);
				descView.setText(data.address);
				// Matched with equals against the preselected shop; the explicit false clears the
				// tick on recycled rows.
				if (data.equals(chosenShop)) {
					checkView.setSelected(true);
				} else {
					checkView.setSelected(false);
				}
			} else {

				// section header row: "nearby" or "more" shops
				categoryView.setVisibility(View.VISIBLE);

				if (data.isNearby) {
					categoryView.setText(R.string.cart_order_shop_nearby);
				} else {
					categoryView.setText(R.string.cart_order_shop_more);
				}

				// Header rows have their click listener cleared.
				convertView.setOnClickListener(null);
			}

		}

		@Override
		public View getHolderView(ViewGroup rootView, int positon) {
			View view = LayoutInflater.from(activity).inflate(
					R.layout.cart_near_shop_item_view, rootView, false);
			initViews(view);
			return view;
		}

		private void initViews(View view) {
			categoryView = (TextView) view.findViewById(R.id.shop_category);
			namesView = view.findViewById(R.id.shop_names);
			// The name format is read from resources once for each inflated row.
			nameFormat = getResources().getString(R.string.cart_shop_name);
			nameView = (TextView) view.findViewById(R.id.shop_name);
			descView = (TextView) view.findViewById(R.id.shop_description);
			checkView = view.findViewById(R.id.shop_check);
		}

	}

	private void showShops(shopListData list) {
		hideOtherPage();
		onRefreshComplete();

		// The empty page appears only when both lists are null. If just one is present, both
		// headers are still added: 3 nearby shops and null more_shops give header, 3 shops,
		// header, 5 rows in all.
		if (list == null || (list.listData == null && list.more_shops == null)) {
			showNoContent();

		} else {

			shopItemData headData1 = new shopItemData();
			headData1.isNearby = true;

			// isNearby keeps its default false, so this row shows the "more" header.
			shopItemData headData2 = new shopItemData();

			// A new list is built for each response and replaces the whole previous list rather
			// than adding to it.
			shops = new ArrayList<shopItemData>();
			shops.add(headData1);
			if (list.listData != null) {
				shops.addAll(list.listData);
			}
			shops.add(headData2);
			if (list.more_shops != null) {
				shops.addAll(list.more_shops);
			}
			setListData(shops);

		}
	}

	private void loadShops() {

		// The loading page appears only while nothing is shown, so existing rows stay visible
		// during a reload.
		if (!haveData()) {
			showContentLoadingPage();
		}

		dataLoader.getProductInfo(handler, null, request);
	}

	@Override
	public void onRefresh() {
		if (!haveData()) {
			showContentLoadingPage();
		}

		// the first call only creates the request and then refreshes again
		if (request == null) {
			request = new NetRequest.RequestParams();
			// The brand id comes from the arguments and is null if none were given.
			request.brandId = brandId;
			onRefresh();
		} else {

			// Each refresh starts again from the first page.
			request.page = 1;
			loadShops();
		}

	}

	@Override
	public boolean requestNextPage() {
		// Returns true only when a request for the next page was actually sent.
		boolean noMore = false;

		if (request != null && haveData()) {
			// While hasMore is false, no request is sent and only the end-of-list footer is shown.
			if (!hasMore) {
				showNoMoreFooter();
			} else {
				request.page = request.page + 1;
				loadShops();
				noMore = true;
			}
		}

		return noMore;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Ends the refresh indicator before dispatch, so it also stops for errors and for
			// codes that match no case.
			onRefreshComplete();
			BaseNetRequest.NetResponse result = (BaseNetRequest.NetResponse) msg.obj;

			// 997 and 999 carry an error message, 998 the loaded list
			switch (msg.arg2) {

			case 997:
			case 999:
				String errorMsg = (String) (result.data);
				showNullContentPage(errorMsg);
				break;
			case 998:
				showShops((shopListData) result.data);
				break;

			}
		}
	};

	@Override
	public BaseListItemHolder createNewHolder() {
		return new ShopItemHolder();
	}

}
