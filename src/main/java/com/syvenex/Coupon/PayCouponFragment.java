/*
 * Shows one coupon or recharge card taken from the fragment arguments, lets the user pick a
 * quantity, and places an order for it. newInstance packs the coupon and type into arguments and
 * onCreate unpacks them. onCreateView builds the page shell, and onActivityCreated fills the views
 * and wires the quantity and confirm buttons. Each quantity change recomputes the shown total from
 * the coupon price, and confirming calls the order.new_coupon_order API, whose reply opens the
 * payment page. The coupon image loads asynchronously through the activity's image controller,
 * which later calls onMessage with the target ImageView carried in the request message.
 */
package com.syvenex.Coupon;

import android.content.Intent;
import android.graphics.Bitmap;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.common.PageLayout;
import com.syvenex.pay.PayDispatcher;
import com.syvenex.pay.PayDispatcher.PayCallback;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.coupon.CouponItemData;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.other.PayFragment;
import com.fenvatix.app.baseFragment.MyFragment;
import com.syvenex.common.CommFragmentActivityOld;
import com.fenvatix.net.DataCache.ImageController;
import com.fenvatix.net.callback_interface.MessageCallback;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.net.login.LogoutDialog;
import com.fenvatix.net.request.BaseNetRequest.NetResponse;
import com.fenvatix.net.http.Response;
import com.google.gson.Gson;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCouponFragment extends MyFragment implements MessageCallback{

	private PageLayout pageHelper;
	private MyFragmentActivity activity;
	private View contentView;
	public final String className = "com.syvenex.Coupon.PayCouponFragment";
	private CouponItemData coupon;
	/**
	 * Quantity chosen by the user. It starts at 1, and the minus button never takes it below 1,
	 * while the plus button has no upper limit.
	 */
	private int buyCount = 1;
	private String totalText;
	/**
	 * Item kind from the arguments. A value of 3 selects the recharge-card title, and only a value
	 * of 1 makes the success page treat the purchase as a coupon.
	 */
	private int type;
	/**
	 * Passed to PayDispatcher.pay as the request code. No code here assigns it, so it keeps its
	 * default of 0.
	 */
	private int requestCode;
	
	public static PayCouponFragment newInstance(CouponItemData data,int type){
		PayCouponFragment fragment = new PayCouponFragment();
		Bundle bun = new Bundle();
		bun.putParcelable("data", data);
		bun.putInt("type", type);
		fragment.setArguments(bun);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cast to MyFragmentActivity because the callbacks below use its showToast,
		// getImageController and isDestroy.
		activity = (MyFragmentActivity) getActivity();
		Bundle bun = getArguments();
		if(bun != null){
			coupon = bun.getParcelable("data");
			type = bun.getInt("type");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pageHelper = PageLayout.create(activity, inflater, container);
		pageHelper.setContentLayout(R.layout.pay_coupon_layout);
		contentView = pageHelper.getContentView();
		return pageHelper.getRootView();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without a coupon there is nothing to show or buy, so the page closes before any view is
		// looked up.
		if(coupon == null){
			finish();
			return;
		}
		pageHelper.showBackButton(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		pageHelper.setTitle(type == 3?R.string.buy_rechargecard:R.string.buy_coupon);
		ImageView img = (ImageView)contentView.findViewById(R.id.coupon_icon);
		loadCouponImage(coupon.image_path, img);

		TextView coupon_name = (TextView)contentView.findViewById(R.id.coupon_name);
		coupon_name.setText(coupon.name);
		
		TextView coupon_description = (TextView)contentView.findViewById(R.id.coupon_description);
		coupon_description.setText(coupon.description);
		
		final View product_subtract_button = contentView.findViewById(R.id.product_subtract_button);
		final View product_subtract_add = contentView.findViewById(R.id.product_subtract_add);//加号
		final TextView product_buynums = (TextView)contentView.findViewById(R.id.product_buynums);
		final View confirm_pay_button = contentView.findViewById(R.id.confirm_pay_button);
		
		// One listener serves all three buttons. Any view that is neither confirm nor minus is
		// treated as plus, which holds because only these three views are registered.
		OnClickListener click = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v == confirm_pay_button){//确认支付
					submitOrder();
				}else if(v == product_subtract_button){
					// Keeps the quantity at least 1. Pressing minus at 1 returns early and skips
					// the total update.
					if(buyCount == 1)return;
					buyCount--;
					product_buynums.setText(buyCount + "");
				   updateTotalPrice();
				}else {
					buyCount++;
					product_buynums.setText(buyCount + "");
					updateTotalPrice();
				}
			}
		};
		product_subtract_button.setOnClickListener(click);
		product_subtract_add.setOnClickListener(click);
		confirm_pay_button.setOnClickListener(click);
		
		// Shows the total for the starting quantity of 1 before any button is pressed.
		updateTotalPrice();
	}
	
	/**
	 * Multiplies price by quantity, rounds half-up to two decimals and writes the result through
	 * the buy_product_value format string. For example, price "19.9" with buyCount 3 gives a float
	 * product near 59.7, shown as "59.70". The float goes to BigDecimal with its binary error, and
	 * the two-decimal rounding is what hides that error.
	 */
	private void updateTotalPrice(){
		if(buyCount < 1)
		return;
		try {
			TextView buy_total_money = (TextView) contentView.findViewById(R.id.buy_total_money);
			// Float.parseFloat throws on a null price as well as a non-numeric one, and the catch
			// below absorbs both.
			float cackeMoney = Float.parseFloat(coupon.price);
			float money = cackeMoney*buyCount;
			BigDecimal  bd = new BigDecimal(money).setScale(2,BigDecimal.ROUND_HALF_UP);
			totalText = activity.getString(R.string.buy_product_value);
			totalText = String.format(totalText, bd.toEngineeringString());
			buy_total_money.setText(totalText);
		} catch (Exception e) {
			// unparsable price: the total stays as it is
		}
	}
	
	/**
	 * Builds the common request params from AppPrefs, then adds the fixed parent_code and depth,
	 * the coupon id and the quantity as a string. The result arrives on the listener below.
	 */
	private void submitOrder(){//确认支付
		
		Toast.makeText(getActivity(), "正在加载中", Toast.LENGTH_SHORT).show();
		Bundle params = AppPrefs.getInstance(getActivity()).buildRequestParams();
		
		params.putString("parent_code", "home");
		params.putString("depth", "2");
		params.putString("coupon_id", coupon.id);
		params.putString("quantity",buyCount + "");
		
		ApiClient2 api = ApiClient2.getInstance(getActivity());
		api.invoke("order.new_coupon_order", params,
				new ApiInvokeListener() {
			@Override
			public void onProgressUpdate(String api, String p,
					int progress) {
			}   
			@Override
			public void onException(String api, Exception e) {
				// Only JSON and network exceptions show a toast. Any other exception type gives
				// the user no feedback.
				if (e instanceof JSONException) {
					activity.showToast(com.privino.cake.R.string.ui_e_msg_json);
				} else if (e instanceof ApiNetException) {
					activity.showToast(e.getMessage());
				}
			}
			@Override
			public void onComplete(String api, JSONObject result) {
				// Parses the reply into VouchersData, then opens PayFragment with its order id and
				// final amount. This relies on the reply containing an order object.
				Gson gson = new Gson();
				VouchersData vouchersdata = gson.fromJson(result.toString(), VouchersData.class);
				CommFragmentActivity.start(getActivity(),PayFragment.newInstance(vouchersdata.order.id, "0",vouchersdata.order.final_amount,true));
			}

			@Override
			public void onApiError(String api, ApiError2 error) {
				// Codes 107 and 108 also open the logout dialog. The code:message toast below is
				// shown for every API error, those two included.
				switch (error.getCode()) {
				case 107:
				case 108:
					LogoutDialog.showLogoutDialog(activity);
					break;
				default:
					break;
				}
				activity.showToast(error.getCode() + ":"
						+ error.getMessage());
			}
		});
	}
	
	/**
	 * Hands the payment string to PayDispatcher. On success it opens the success page with the
	 * coupon, the current buyCount and whether type is 1. On failure it does nothing.
	 */
	private void checkLoginThenBuy(String params){
			PayDispatcher.pay(params, activity, new PayCallback() {

				@Override
				public void onSuccess() {
					 CommFragmentActivityOld.startCouponBuySuccess(activity,coupon,buyCount,type == 1);
				}

				@Override
				public void onFailure() {
					
				}
			}, requestCode);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void loadCouponImage(String url,ImageView view) {
		// A null or empty path skips the request and leaves the image view as inflated. The
		// PadMessage carries the target view so onMessage can find it when the response comes
		// back.
		if(!TextUtils.isEmpty(url)) {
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
		PadMessage mymessage = ImageController.getRequestMessage(message);
		Response responseHeadData = ImageController.getResponse(message);
		// Only a response of type 3 is read as a bitmap; all other responses are ignored.
		if (responseHeadData.type == 3) {
			// The destroyed check is repeated inside the runnable because the activity can be
			// destroyed between posting and running on the UI thread. A recycled bitmap is skipped
			// as well, since it cannot be drawn.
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
	
	
	/**
	 * Routes network replies by arg2. Cases 997 and 999 toast the string carried in the response,
	 * and case 998 passes that string on to checkLoginThenBuy for payment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			NetResponse response = (NetResponse) msg.obj;
			switch (msg.arg2) {
			case 997:
			case 999:
				activity.showToast((String) response.data);
				break;
			case 998:
				checkLoginThenBuy((String) response.data);
				break;
			}
		}
	};
}
