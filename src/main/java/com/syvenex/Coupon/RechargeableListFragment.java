/*
 * Lists purchasable coupons or recharge cards of one type and optional brand, and starts a
 * purchase from a row's buy button. The arguments supply the type string, brand id and title.
 * onCreateView wraps the list in a titled page unless the type is "3", and onActivityCreated
 * styles the list and triggers the first load. onRefresh asks CouponRequest for the list, and the
 * handler turns the reply into list data or an empty page with a message. Buying needs a login
 * token; without one the login screen opens and the selected coupon and skip type are kept, so
 * onResume can continue the purchase once pendingJump is true.
 */
package com.syvenex.Coupon;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.common.PageLayout;
import com.ralririo.base.BaseItemData;
import com.ralririo.coupon.CouponItemData;
import com.ralririo.coupon.CouponItemList;
import com.ralririo.ui.login.LoginActivity;
import com.ralririo.ui.main.MainActivity;
import com.fenvatix.util.DensityUtils;
import com.syvenex.common.CommFragmentActivityOld;
import com.fenvatix.net.request.BaseNetRequest.NetResponse;
import com.fenvatix.net.request.CouponRequest;
import com.module.baselist.BaseListItemHolder;
import com.module.baselist.PagedListFragment;

public class RechargeableListFragment extends PagedListFragment {

	private PageLayout pageHelper;
	private String type;
	/**
	 * Numeric form of type, passed to the buy page. It stays 1 when type does not parse as an
	 * integer.
	 */
	private int typeId = 1;
	private String title;
	private String brandId;
	public final String className = "com.syvenex.Coupon.RechargeableListFragment";
	private CouponRequest requester;
	/**
	 * Static, so every instance shares it. onResume acts on it at most once and then clears it.
	 */
	public static boolean pendingJump = false;
	/**
	 * Remembers which purchase was waiting for login. onResume acts only on the coupon value
	 * "优惠券".
	 */
	private String pendingSkipType = "";
	public static RechargeableListFragment newInstance(String type,
			String brand_id, String title) {
		RechargeableListFragment fragment = new RechargeableListFragment();
		Bundle bun = new Bundle();
		bun.putString("type", type);
		bun.putString("brand_id", brand_id);
		bun.putString("title", title);
		fragment.setArguments(bun);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requester = new CouponRequest(activity);
		Bundle bun = getArguments();
		if (bun != null) {
			type = bun.getString("type");
			brandId = bun.getString("brand_id");
			title = bun.getString("title");
			try {
				typeId = Integer.parseInt(type);
			} catch (Exception e) {
			}
			// Cleared on creation so a value left by a previous instance does not start a purchase
			// at this page's first onResume.
			pendingJump = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Type "3" returns the bare list and leaves pageHelper null, so onActivityCreated skips
		// the back button, title and right button. Other types inflate the list into the
		// PageLayout content container and return the page root.
		if(TextUtils.equals(type, "3"))
		{
			return super.onCreateView(inflater, container, savedInstanceState);
		} else {
			pageHelper = PageLayout.create(activity, inflater, container);
			ViewGroup group = pageHelper.getContentContainer();
			View view = super.onCreateView(inflater, group, savedInstanceState);
			group.addView(view);
			return pageHelper.getRootView();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With no type there is nothing to request, so the page closes before loading.
		if (TextUtils.isEmpty(type)) {
			finish();
			return;
		}
		onRefresh();
		// The divider height is 1 dp converted to pixels for the device density.
		int diverh = DensityUtils.dpToPxFromContext(1.0F, activity);
		getCurrListView().setDivider(new ColorDrawable(15395562));
		getCurrListView().setDividerHeight(diverh);
		setBackgroundResource(R.color.fh_f7f0e8_color);
		if (pageHelper != null) {
			pageHelper.showBackButton(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
			pageHelper.setTitle(title);
			pageHelper.setRightButton(R.string.coupon_my_package,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							CommFragmentActivityOld.startMemberCoupons(activity, 30);
						}
					});
		}
	}

	private void showCouponList(CouponItemList list) {
		hideOtherPage();
		onRefreshComplete();
		if (list == null) {
			showNoContent();
		} else {

			setListData(list.listData);
		}
	}

	@Override
	public void onItemClick(View parent, View view, int position, long id) {

	}

	private OnClickListener clickListener;
	private CouponItemData selectedCoupon;

	/**
	 * Builds one listener lazily and shares it among all rows. Each row's buy button carries its
	 * position as a tag set in bindData, and the listener maps that tag back to the adapter item.
	 */
	private OnClickListener getBuyClickListener() {
		if (clickListener == null) {
			clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() != null) {
						int position = (Integer) v.getTag();
						BaseItemData obj = mAdapter.getDataItem(position);
						if (obj instanceof CouponItemData) {
							selectedCoupon = (CouponItemData) obj;
						}
						// Without a token the purchase is deferred, and the login screen opens
						// instead of the buy page.
						if (checkLoginBeforeBuy("优惠券"))
						{
							CommFragmentActivityOld.startCouponBuys(activity, selectedCoupon, typeId);
						}
					}
				}
			};
		}
		return clickListener;
	}

	@Override
	public void onRefresh() {
		// The full loading page appears only on the first load. When data is already shown, a
		// refresh keeps the list visible.
		if (!haveData()) {
			showContentLoadingPage();
		}
		requester.requestCouponList(handler, null, type, brandId);
	}

	@Override
	public boolean requestNextPage() {
		// Returning false means no further pages are requested, so the whole list comes from one
		// request.
		return false;
	};

	/**
	 * Every reply first ends the refresh indicator, then branches on arg2. Case 997 shows the
	 * server's message on the empty page, and 998 carries the parsed CouponItemList. Case 999
	 * picks one of two network messages depending on whether the response code is "0".
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			onRefreshComplete();
			NetResponse response = (NetResponse) msg.obj;
			switch (msg.arg2) {
			case 997:
				showNullContentPage((String) response.data);
				break;
			case 998:
				showCouponList((CouponItemList) response.data);
				break;
			case 999:
				if ("0".equals(response.code)) {
					showNullContentPage("当前网络无法连接\n请点击屏幕重新加载");
				} else {
					showNullContentPage("网络不给力，加载失败\n请点击屏幕重新加载");
				}
				break;
			}
		}
	};

	@Override
	public BaseListItemHolder createNewHolder() {
		return new CouponViewHolder();

	}

	private class CouponViewHolder extends BaseListItemHolder {
		private TextView nameView;
		private TextView priceView;
		private TextView marketPriceView;
		private View buyButton;

		@Override
		public void setHolderWithDataAndEvent(BaseItemData item, int position,
				View view) {
			bindData((CouponItemData) item, position, view);
		}

		public void bindData(CouponItemData data, int position, View convertView) {
			// Clears any row click listener on the reused view so only the buy button reacts.
			convertView.setOnClickListener(null);
			nameView.setText(data.name);
			String args = activity.getResources().getString(
					R.string.phone_buy_price);
			args = String.format(args, data.price);
			priceView.setText(args);

			args = activity.getResources().getString(R.string.market_price);
			args = String.format(args, data.market_price);
			marketPriceView.setText(args);

			// The position tag is refreshed on every bind because reused views move between rows.
			buyButton.setTag(position);

			buyButton.setOnClickListener(getBuyClickListener());
		}

		public View getHolderView(final ViewGroup rootView, final int positon) {
			LayoutInflater mInflater = LayoutInflater.from(activity);
			final View view = mInflater.inflate(R.layout.coupon_item, rootView,
					false);
			initViews(view);
			return view;
		}

		private void initViews(View view) {
			final ImageView coupon_img = (ImageView) view
					.findViewById(R.id.coupon_img);
			setImageView(coupon_img);
			nameView = (TextView) view.findViewById(R.id.coupon_name);
			priceView = (TextView) view.findViewById(R.id.phone_price);
			marketPriceView = (TextView) view
					.findViewById(R.id.coupon_market_price);
			buyButton = view.findViewById(R.id.buy_coupon);
		}
	}

	/**
	 * 检测是否已经登入，如果没登录自动跳转到登陆界面,并且登陆后，自动购买
	 */
	private boolean checkLoginBeforeBuy(String skiptype) {
		// An empty or null token counts as logged out. In that case it sets MainActivity.sMineSet
		// to "3", launches login and records skiptype, and returning false stops the caller from
		// opening the buy page now.
		AppPrefs app = AppPrefs.getInstance(getActivity());

		String token = app.getToken();

		if (TextUtils.isEmpty(token)) {
			MainActivity.sMineSet = "3";
			LoginActivity.launchLogin(getActivity());

			pendingSkipType = skiptype;
			return false;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Continues a purchase that waited for login, using the coupon saved at click time, then
		// clears the flag so the purchase starts only once.
		if (pendingJump) {
			if(pendingSkipType.equals("优惠券")){
				CommFragmentActivityOld.startCouponBuys(activity, selectedCoupon, typeId);
			}
			pendingJump = false;
		}
	}
}
