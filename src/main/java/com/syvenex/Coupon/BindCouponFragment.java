/*
 * Serves both a coupon-code input form and a bind-success page, chosen by the "type" argument: 10
 * and 20 show the form, 11 and 21 show the success layout, and any other value finishes the
 * activity in onActivityCreated. Submitting checks the login token, reads the code and runs
 * CouponRequest.bindCoupon inside pageView.startJob, with the reply going to handler. The handler
 * stops the job and dispatches on msg.arg2: 999 and 997 toast a message, and 998 hands the
 * BindCouponResult to handleBindResult. That method navigates or toasts, optionally returns the
 * result to the caller, and finishes. Instances should come from newInstance so that the arguments
 * carry both values.
 */
package com.syvenex.Coupon;

import android.content.Context;
import android.content.Intent;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.ralririo.coupon.BindCouponResult;
import com.ralririo.ui.login.LoginActivity;
import com.ralririo.ui.map.MapActivity;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.net.request.CouponRequest;
import com.fenvatix.util.CommonUtils;
import com.syvenex.common.CommFragmentActivityOld;
import com.syvenex.common.PageLayout;

import java.util.Calendar;

/**
 * 绑定储值类抵扣券 和 使用品牌抵扣券 界面
 */

public class BindCouponFragment extends MyFragment {
	public final String TAG = "com.syvenex.Coupon.BindCouponFragment";

	private PageLayout pageView;
	private int pageType;
	/**
	 * stopJob runs first, so the progress display ends for every reply code, including codes the
	 * switch ignores.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			pageView.stopJob();
			BaseNetRequest.NetResponse response = (BaseNetRequest.NetResponse) msg.obj;
			switch (msg.arg2) {
			case 999:

				// Response code "0" is reported as a lost connection; otherwise data is shown as
				// the message, and a generic retry text is used if that fails, for example when
				// data is not a String.
				if ("0".equals(response.code)) {
					activity.showToast("当前网络无法连接");
				} else {
					try {
						activity.showToast((String) response.data);
					} catch (Exception e) {
						activity.showToast("网络不给力，请重试！");
					}
				}
				break;
			case 997:
				activity.showToast((String) response.data);
				break;

			case 998:
				BindCouponResult result = (BindCouponResult) response.data;
				handleBindResult(result);
				break;

			}
		}
	};
	private CouponRequest bindRequest;

	private MyFragmentActivity activity;
	/**
	 * A value above zero means the caller expects a result back; it also changes what a success
	 * does for type 10.
	 */
	private int resultCode;

	public static BindCouponFragment newInstance(int resultCode, int type) {
		BindCouponFragment fragment = new BindCouponFragment();
		Bundle bun = new Bundle();
		bun.putInt("resultCode", resultCode);
		bun.putInt("type", type);
		fragment.setArguments(bun);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MyFragmentActivity) getActivity();
		Bundle bun = getArguments();
		if (bun != null) {
			// Without arguments pageType stays 0, so initPage inflates nothing and
			// onActivityCreated finishes the activity.
			pageType = bun.getInt("type");
			resultCode = bun.getInt("resultCode");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		pageView = PageLayout.create(activity, inflater, container);
		initPage();
		return pageView.getRootView();
	}

	/***
	 * 根据类型初始化page
	 */
	private void initPage() {
		pageView.getContentView();
		switch (pageType) {
		case 10:
			pageView.setContentLayout(R.layout.fh_wode_bind_coupon);
			initBindPage(true);
			break;
		case 11:
			pageView.setContentLayout(R.layout.fh_wode_bind_sucess);
			initSuccessPage(true);
			break;
		case 20:
			pageView.setContentLayout(R.layout.fh_wode_bind_coupon);
			initBindPage(false);
			break;
		case 21:
			pageView.setContentLayout(R.layout.fh_wode_bind_sucess);
			initSuccessPage(false);
			break;
		}
	}

	/***
	 * 初始化绑定页面
	 */
	private void initBindPage(final boolean coupon) {
		View rootView = pageView.getContentView();
		View send = rootView.findViewById(R.id.bind_send);
		send.setOnClickListener(sendClickListener);
		EditText fh_bind_input_coupon_no = (EditText) rootView.findViewById(R.id.fh_bind_input_coupon_no);
		// The keyboard's send action calls submitCoupon directly, so it skips the one-second
		// throttle of the send button.
		fh_bind_input_coupon_no.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					submitCoupon();
					return true;
				}
				return false;
			}
		});
		// Tapping the field hides the keyboard; ensureLoggedIn then either launches login or
		// toggles the keyboard back.
		fh_bind_input_coupon_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				if (!ensureLoggedIn()) {
					return;
				}
			}
		});
	}

	/***
	 * 初始化绑定成功界面
	 * 
	 * @param coupon
	 *            是否 是 储值类抵扣券
	 */
	private void initSuccessPage(boolean coupon) {
		View rootView = pageView.getContentView();
		// Type 21 swaps in the rechargeable-coupon texts; the check group opens member coupons
		// with 0 for type 11 and with 20 for type 21.
		if (!coupon) {
			((TextView) rootView.findViewById(R.id.fh_bind_sucess_hint)).setText(R.string.wode_bind_rechargeable_sucess);
			((TextView) rootView.findViewById(R.id.bind_sucess_check_text)).setText(R.string.wode_bind_rechargeable_sucess_check);
		}
		View bind_sucess_check_group = rootView.findViewById(R.id.bind_sucess_check_group);
		bind_sucess_check_group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (coupon) {
					CommFragmentActivityOld.startMemberCoupons(activity, 0);
				} else {
					CommFragmentActivityOld.startMemberCoupons(activity, 20);
				}

			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pageView.showBackButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				activity.finish();
			}
		});
		int titleResid = R.string.wode_bind;
		// All four valid types share one title; any other type closes the screen.
		switch (pageType) {
		case 10:
		case 11:
		case 20:
		case 21:
			pageView.setTitle(titleResid);
			break;
		default:
			activity.finish();
			break;
		}

	}

	/***
	 * 绑定按钮点击
	 */
	public View.OnClickListener sendClickListener = new View.OnClickListener() {
		// Updated only when a click is accepted: clicks at 0 ms and 600 ms run one submit, and a
		// click at 1500 ms runs another because 1500 − 0 > 1000.
		private long lastClickTime = 0;

		@Override
		public void onClick(View arg0) {
			long currentTime = Calendar.getInstance().getTimeInMillis();
			if (currentTime - lastClickTime > 1000) {
				lastClickTime = currentTime;
				submitCoupon();
			}
		}

	};

	/***
	 * 上传数据到服务
	 */
	private void submitCoupon() {
		String token = AppPrefs.getInstance(getActivity()).getToken();
		// Without a token the login screen opens and the input is not read.
		if (TextUtils.isEmpty(token)) {
			LoginActivity.launchLogin(getActivity());
			return;
		}
		EditText fh_bind_input_coupon_no = (EditText) pageView.getContentView().findViewById(R.id.fh_bind_input_coupon_no);
		String coupon_no = fh_bind_input_coupon_no.getText().toString();
		CommonUtils.hideSoftInput(activity);
		// An empty code sends no request; the field shakes and a hint is toasted instead.
		if (!TextUtils.isEmpty(coupon_no)) {
			final String coupon_noStr = coupon_no;
			// The request object is created once and reused for later submits.
			if (bindRequest == null) {
				bindRequest = new CouponRequest(activity);
			}
			pageView.startJob(new Runnable() {

				@Override
				public void run() {
					// Type 10 sends "2"; any other page type sends "3".
					bindRequest.bindCoupon(handler, null, coupon_noStr, pageType == 10 ? "2" : "3");
				}
			}, activity.getResources().getString(R.string.wode_binding));
		} else {
			CommonUtils.shakeView(fh_bind_input_coupon_no);
			activity.showToast(R.string.wode_bind_input_coupon_hint);
		}
	}

	@Override
	public void onReleaseSource() {

	}

	/***
	 * 根据绑定结果 做相应界面页面跳转
	 */
	private void handleBindResult(BindCouponResult result) {
		// Type 10 only toasts when a result is expected and opens the map otherwise; type 20
		// always opens the map.
		switch (pageType) {
		case 10:
			if (resultCode > 0) {
				Toast.makeText(getActivity(), "绑定成功", Toast.LENGTH_SHORT).show();
			} else {
				startMapActivity(result.needId);
			}
			break;
		case 20:
			startMapActivity(result.needId);

		default:
			break;
		}
		// When the caller expects a result, the BindCouponResult is returned under the "result"
		// extra with the given resultCode.
		if (resultCode > 0) {
			Intent data = new Intent();
			data.putExtra("result", result);
			activity.setResult(resultCode, data);
			activity.overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
		}
		// The activity closes in every case, even right after MapActivity was started.
		activity.finish();

	}

	public void startMapActivity(String id) {
		Intent intent = new Intent(activity, MapActivity.class);
		Bundle bundle = new Bundle();
		// MapActivity receives the id under "needid" plus fixed "checktype" and "title" strings.
		bundle.putString("needid", id);
		bundle.putString("checktype", "券码成功页");
		bundle.putString("title", "兑换成功");
		intent.putExtras(bundle);
		activity.startActivity(intent);

	}

	private boolean ensureLoggedIn() {
		String token = AppPrefs.getInstance(getActivity()).getToken();
		if (TextUtils.isEmpty(token)) {
			LoginActivity.launchLogin(getActivity());
			return false;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Runs after a successful token check, so the keyboard that the field's click listener
		// just hid is toggled again.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		return true;
	}
}
