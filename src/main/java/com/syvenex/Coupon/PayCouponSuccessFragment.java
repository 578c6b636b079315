/*
 * Shows the confirmation page after a coupon or recharge card purchase, using the coupon, quantity
 * and isCoupon flag from the arguments. The flag, read in onCreate, decides the layout inflated in
 * onCreateView. It also decides which extra detail onActivityCreated fills in: the coupon id as a
 * code, or the recharge amount from market_price. The total is recomputed from price and quantity
 * with the same two-decimal rounding as the buy page. The coupon image loads asynchronously
 * through the activity's image controller into the view carried in the request message.
 */
package com.syvenex.Coupon;

import android.graphics.Bitmap;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privino.cake.R;
import com.syvenex.common.PageLayout;
import com.ralririo.coupon.CouponItemData;
import com.fenvatix.app.baseFragment.MyFragment;
import com.syvenex.common.CommFragmentActivityOld;
import com.fenvatix.net.DataCache.ImageController;
import com.fenvatix.net.callback_interface.MessageCallback;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.net.http.Response;

import java.math.BigDecimal;

public class PayCouponSuccessFragment extends MyFragment implements
		MessageCallback {

	private PageLayout pageHelper;
	private MyFragmentActivity activity;
	private View contentView;
	public final String className = "com.syvenex.Coupon.PayCouponSucessFragment";
	private CouponItemData coupon;
	private int number;
	/**
	 * Defaults to true, so the coupon layout is used when there are no arguments.
	 */
	private boolean isCoupon = true;

	public static PayCouponSuccessFragment newInstance(CouponItemData data,
			int number, boolean isCoupon) {
		PayCouponSuccessFragment fragment = new PayCouponSuccessFragment();
		Bundle bun = new Bundle();
		bun.putParcelable("data", data);
		bun.putInt("nums", number);
		bun.putBoolean("isCoupon", isCoupon);
		fragment.setArguments(bun);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MyFragmentActivity) getActivity();
		Bundle bun = getArguments();
		if (bun != null) {
			coupon = bun.getParcelable("data");
			// A missing "nums" reads as 0, which shows a quantity and total of zero.
			number = bun.getInt("nums");
			isCoupon = bun.getBoolean("isCoupon");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pageHelper = PageLayout.create(activity, inflater, container);
		// The flag has to be settled before this point, because onActivityCreated later looks up
		// views that depend on which layout was inflated here.
		if (isCoupon) {
			pageHelper.setContentLayout(R.layout.pay_coupon_sucess_layout);
		} else {
			pageHelper.setContentLayout(R.layout.pay_remaincard_sucess_layout);
		}

		contentView = pageHelper.getContentView();
		return pageHelper.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Closes the page before touching any view when the arguments carried no coupon.
		if (coupon == null) {
			finish();
			return;
		}
		
		pageHelper.showBackButton(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		
		pageHelper.setTitle(R.string.buy_sucess);

		ImageView img = (ImageView) contentView.findViewById(R.id.coupon_icon);
		loadImage(coupon.image_path, img);

		TextView coupon_name = (TextView) contentView
				.findViewById(R.id.coupon_name);
		coupon_name.setText(coupon.name);

		TextView coupon_buy_nums = (TextView)contentView.findViewById(R.id.coupon_buy_nums);
		String args = activity.getString(R.string.coupon_buy_nums);
		args = String.format(args,number);
		coupon_buy_nums.setText(args);

		TextView buy_total_money = (TextView) contentView
				.findViewById(R.id.buy_total_money);
		// Uses the same rounding as the buy page. For example, price "25" with number 2 gives
		// 50.0, shown as "50.00" through buy_product_value.
		float cackeMoney = Float.parseFloat(coupon.price);
		float money = cackeMoney * number;
		BigDecimal bd = new BigDecimal(money).setScale(2,
				BigDecimal.ROUND_HALF_UP);
		String totalText = activity.getString(R.string.buy_product_value);
		totalText = String.format(totalText, bd.toEngineeringString());
		buy_total_money.setText(totalText);

		if (isCoupon) {
			// For coupons, the coupon id itself is shown as the code.
			showCouponCode(coupon.id);
		} else {
			TextView rechargeable_price = (TextView) contentView
					.findViewById(R.id.rechargeable_price);
			args = getString(R.string.wode_bind_rechargeable_buysucess);
			// Recharge cards show market_price through the wode_bind_rechargeable_buysucess format
			// string instead of a code.
			args = String.format(args, coupon.market_price);
			rechargeable_price.setText(args);
		}
		final View check_mycoupon_page = contentView
				.findViewById(R.id.check_mycoupon_page);// 查看我的优惠券包
		View weixinButton = contentView.findViewById(R.id.weixin_share_button);
		
		// Only check_mycoupon_page gets this listener. It opens the member coupon list with 30 for
		// coupons and 20 for recharge cards.
		OnClickListener click = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == check_mycoupon_page) {// 订单支付完成查看我的优惠券包
					if (isCoupon) {
						CommFragmentActivityOld.startMemberCoupons(activity, 30);
					} else {
						CommFragmentActivityOld.startMemberCoupons(activity, 20);
					}
				}
			}
		};
		check_mycoupon_page.setOnClickListener(click);

	}

	private void showCouponCode(String code) {
		TextView coupon_code = (TextView) contentView
				.findViewById(R.id.coupon_code);
		coupon_code.setText(code);
	}

	private void loadImage(String url, ImageView view) {
		// A null or empty path skips loading. The view rides in the request message so onMessage
		// knows where to put the bitmap.
		if (!TextUtils.isEmpty(url)) {
			url = url.trim();
			PadMessage mesange = new PadMessage();
			mesange.target = view;
			activity.getImageController().requestImage(this, mesange, url);
		}
	}

	@Override
	public void onReleaseSource() {

	}

	@Override
	public void onMessage(PadMessage message) {
		// Uses only responses of type 3. The bitmap is set on the UI thread after checking again
		// that the activity is alive and the bitmap is not recycled.
		PadMessage mymessage = ImageController.getRequestMessage(message);
		Response responseHeadData = ImageController.getResponse(message);
		if (responseHeadData.type == 3) {
			if (!activity.isDestroy()) {
				final Bitmap bm = (Bitmap) responseHeadData.data;
				final ImageView view = (ImageView) mymessage.target;
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (bm != null) {
							if (bm.isRecycled() == false
									&& !activity.isDestroy()) {
								view.setImageBitmap(bm);
							}
						}
					}
				});
			}
		}
	}

}
