/*
 * Shows a paged list of nearby shops under a header with the current address and a change-address
 * button. onActivityCreated sets up the header and calls onRefresh; the first onRefresh has no
 * requestParams yet, so it asks the activity for GPS, and the callback creates the params and
 * calls onRefresh again, which requests page 1. requestNextPage raises the page number, and
 * responseHandler passes results to onShopsLoaded, which replaces or extends shopData. Tapping a
 * shop opens SearchActivity filtered by that shop.
 */
package com.syvenex.shop;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privino.cake.R;
import com.syvenex.common.PageLayout;
import com.ralririo.base.BaseItemData;
import com.ralririo.shop.shopItemData;
import com.ralririo.shop.shopListData;
import com.ralririo.ui.map.MapActivity;
import com.ralririo.ui.search.SearchActivity;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.net.request.NetRequest;
import com.fenvatix.util.DensityUtils;
import com.module.baselist.BaseListItemHolder;
import com.module.baselist.PagedListFragment;
import com.moduleGps.gpsService.GPSInfoService;
import com.lanrilix.app.baseActivity.MonitoredActivity;

public class NearbyShopFragment extends PagedListFragment {

	public final String fragmentName="com.syvenex.shop.NearbyShopFragment";
	/**
	 * Static, so every instance shares it; onDestroyView clears it only while it still holds this
	 * instance's label.
	 */
	public static TextView addressView;
	/**
	 * Copied from the server's next_page on each successful load and checked by requestNextPage.
	 */
	private boolean hasNextPage;
	private PageLayout listPage;
	private NetRequest.RequestParams requestParams;
	private NetRequest shopRequest;
	private shopListData shopData;
	private View changeAddressButton;
	private TextView surplusView;

	public static NearbyShopFragment newInstance() {
		NearbyShopFragment f = new NearbyShopFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		shopRequest = new NetRequest(this.activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		listPage = PageLayout.create(this.activity, inflater, container);
		View content = super.onCreateView(inflater, listPage.getContentContainer(), savedInstanceState);
		listPage.setContentView(content);

		return listPage.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		changeAddressButton = listPage.getRootView().findViewById(
				R.id.check_address);
		addressView = (TextView) listPage.getRootView().findViewById(
				R.id.address);
		surplusView = (TextView) listPage.getRootView().findViewById(
				R.id.surplus);
		if (GPSInfoService.currentAddress != null) {
			if (GPSInfoService.currentAddress.length() >= 12) {
				surplusView.setVisibility(View.VISIBLE);
			} else {
				surplusView.setVisibility(View.GONE);
			}
		}

		addressView.setText(GPSInfoService.currentAddress);
		changeAddressButton.setVisibility(View.VISIBLE);
		changeAddressButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The current screen finishes before MapActivity opens for the nearby-shops
				// address choice.
				activity.finish();
				MapActivity.instanceActive = true;
				Intent intent = new Intent(activity, MapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("needid", "");
				bundle.putString("checktype", "附近店铺");
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});
		listPage.showBackButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
				changeAddressButton.setVisibility(View.GONE);
			}
		});
		listPage.setTitle(R.string.nearby_name);
		setBackgroundResource(R.color.fh_fffcf7_color);
		// Ten dp of left padding, converted to pixels for the current screen.
		int pading10 = DensityUtils.dpToPxFromContext(10.0F, this.activity);
		this.getCurrListView().setPadding(pading10, 0, 0, 0);
		this.getCurrListView().setDivider(new ColorDrawable(0xffeaeaea));
		this.getCurrListView().setDividerHeight(DensityUtils.dpToPxFromContext(1.0F, this.activity));
		onRefresh();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the shared label only if it is this view's, so a newer instance's label is kept.
		if (listPage != null && addressView == listPage.getRootView().findViewById(R.id.address)) {
			addressView = null;
		}
	}

	/**
	 * A null result or null list shows the empty view; page 1, or no earlier data, replaces the
	 * list; later pages append, so a second page of 10 after a first of 10 shows 20 rows.
	 */
	private void onShopsLoaded(shopListData data) {
		hideOtherPage();
		onRefreshComplete();
		if (data == null || data.listData == null) {
			showNoContent();
		} else {
			hasNextPage = data.next_page;
			if (this.shopData == null || this.requestParams.page == 1) {
				this.shopData = null;
				this.shopData = data;
				clearFooterView();
			} else {
				this.shopData.listData.addAll(data.listData);
			}
			setListData(this.shopData.listData);
		}
	}

	@Override
	public void onItemClick(View parent, View view, int position, long id) {
		// Only shopItemData rows open the search screen, passing the shop's name as title and its
		// id as brandid.
		BaseItemData obj = mAdapter.getDataItem(position);
		if (obj instanceof shopItemData) {
			Intent intent = new Intent(activity, SearchActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", ((shopItemData) obj).name);
			bundle.putString("brandid", ((shopItemData) obj).id);
			bundle.putString("tags_name", "");
			bundle.putString("cat_id", "1");
			bundle.putString("ground_id", "");
			intent.putExtras(bundle);
			this.activity.startActivity(intent);
		}
	}

	private void requestShops() {
		// The full-page loader appears only while the list is empty, so paging keeps the current
		// rows on screen.
		if (!haveData()) {
			showContentLoadingPage();
		}
			shopRequest.fetchNearbyShops(responseHandler, null,
					this.requestParams);
			
	}

	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Responses that arrive after the activity is destroyed are dropped.
			if (activity.isDestroy())
				return;

			onRefreshComplete();
			BaseNetRequest.NetResponse response = (BaseNetRequest.NetResponse) msg.obj;

			// arg2 998 is the nearby-shops result; 997 and 999 carry a message string for the
			// empty page.
			switch (msg.arg2) {
			// 获取附近店铺
			case 998:
				onShopsLoaded((shopListData) response.data);
				break;
			case 997:
			case 999:
				showNullContentPage((String) response.data);
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		if (!haveData()) {
			showContentLoadingPage();
		}
		// The GPS callback creates the params and calls onRefresh again; because the params then
		// exist, that second call requests page 1.
		if (requestParams == null) {
			this.activity
					.getGps(new MonitoredActivity.CompletionCallback() {

						@Override
						public void complete() {
							requestParams = new NetRequest.RequestParams();
							requestParams.keyword = "";
							onRefresh();
						}
					});
		} else {
			requestParams.page = 1;// pageIndex
			requestShops();
		}
	}

	@Override
	public boolean requestNextPage() {
		// Paging is refused before the first page has loaded.
		if (requestParams == null || (!haveData())) {
			return false;
		}

		if (!hasNextPage) {
			showNoMoreFooter();
			return false;
		}
		// The page number is raised before the request; onShopsLoaded appends because it is no
		// longer 1.
		requestParams.page = requestParams.page + 1;
		requestShops();
		return true;
	}

	@Override
	public BaseListItemHolder createNewHolder() {
		return new ShopItemHolder();
	}

	private class ShopItemHolder extends BaseListItemHolder {
		private TextView nameView;
		private TextView distanceView;

		@Override
		public void setHolderWithDataAndEvent(BaseItemData data,
				int position, View root) {
			bindShopItem((shopItemData) data, position, root);
		}

		public void bindShopItem(shopItemData data, int position,
				View root) {
			// The cart_shop_name format string is filled with the item's name and shop_name.
			String name = NearbyShopFragment.this.getString(R.string.cart_shop_name);
			name = String.format(name, data.name, data.shop_name);
			this.nameView.setText(name);
			this.distanceView.setText(data.distance);
		}

		@Override
		public View getHolderView(ViewGroup root, int positon) {
			ViewGroup view = (ViewGroup) LayoutInflater.from(activity)
					.inflate(R.layout.nearby_shop_item, root, false);
			ImageView img = (ImageView) view.findViewById(R.id.shop_img);
			setImageView(img);
			this.nameView = (TextView) view.findViewById(R.id.shop_name);
			this.distanceView = (TextView) view
					.findViewById(R.id.shop_distance);
			return view;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
