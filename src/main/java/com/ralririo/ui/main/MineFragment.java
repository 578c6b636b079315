/*
 * Shows the user's personal center: name, avatar, benefit text, order counts and wallet figures,
 * with taps that open order, coupon, address and other pages. Login state comes from AppPrefs.
 * refreshLoginState shows either the login layout or the user layout, and with a token it requests
 * "member.info" from ApiClient2; onComplete parses the reply into a UserCenterInfo and fills the
 * views. onResume repeats that request each time the page comes back, and a preference listener
 * re-runs refreshLoginState when the login status key changes. Protected taps go through
 * checkLogin, which saves a label in pendingTarget so onResume can open that page once the static
 * fromLogin flag is set.
 */
package com.ralririo.ui.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privino.cake.R;
import com.privino.cake.DeviceInfo;
import com.privino.cake.AppPrefs;
import com.syvenex.common.CommFragmentActivityOld;
import de.hdodenhof.circleimageview.CircleImageView;
import com.syvenex.product.CollectActivity;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.data.UserCenterInfo;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.common.CommWebFragment;
import com.ralririo.ui.common.CommonPageView;
import com.ralririo.ui.login.LoginActivity;
import com.ralririo.ui.map.MapActivity;
import com.ralririo.ui.memorial.DynamicActivity;
import com.ralririo.ui.order.OrderListActivity;
import com.ralririo.ui.other.HelpMineRedPacketPopupWindow;
import com.ralririo.ui.other.RedPacketFragment;
import com.ralririo.utils.AsyncImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class MineFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
		View.OnClickListener, ApiInvokeListener, AsyncImageLoader.OnImageLoadedListener {

	/** 是否跳转至登录界面 */
	public static boolean fromLogin = false;

	/**
	 * Log tag used by onException to write stack traces.
	 */
	private static final String TAG = MineFragment.class.getSimpleName();

	/**
	 * Host activity, kept only when it is a BaseActivity and cleared in onDetach. Code that shows
	 * toasts or starts intents through it checks it for null first, so late API callbacks after
	 * detach skip those steps.
	 */
	private BaseActivity activity;
	/**
	 * Wraps the title bar and the inflated fragment_mine content; its root view is what
	 * onCreateView returns.
	 */
	private CommonPageView pageLayout;
	private ApiClient2 apiClient;
	/**
	 * Session store: supplies the token, user name and request params, records whether the
	 * red-packet tip was shown, and notifies this fragment of preference changes.
	 */
	private AppPrefs userSession;
	private AsyncImageLoader imageLoader;

	private View contentView;
	/** 整个页面的滚动类 */
	private ScrollView scrollView;
	/** 头像 */
	private CircleImageView avatarView;
	/** 用户名 */
	private TextView userNameView;
	/** 待付款订单标签 */
	private TextView unpaidCountView;
	/** 未发货订单标签 */
	private TextView unshippedCountView;
	/** 待评价订单标签 */
	private TextView uncommentedCountView;
	/** 积分 */
	private TextView pointsView;
	/** 优惠券 */
	private TextView couponView;
	/** 品牌代金券 */
	private TextView brandCouponView;
	/** 页面余额 */
	private TextView balanceView;
	/** 用户登录的布局 */
	private View userGroupLayout;
	/** 登录或注册的按钮 */
	private View loginLayout;
	/** 全部订单按钮 */
	private View orderAllLayout;
	/** 待付款布局 */
	private View orderUnpaidLayout;
	/** 未发货布局 */
	private View orderUnshippedLayout;
	/** 待评价布局 */
	private View orderUncommentedLayout;
	private View balanceLayout;
	private View pointsLayout;
	private View couponLayout;
	private View brandCouponLayout;
	private View storeLayout;
	private View bindCouponLayout;
	private View exchangeLayout;
	private View favoritesLayout;
	private View addressLayout;
	private View birthdayLayout;
	private View settingLayout;
	private View onlineServiceLayout;
	/** 用户权益文字 */
	private TextView benefitView;
	/** 发红包的布局 */
	private View redPacketLayout;
	/**
	 * Dismissed in onException when it is non-null and showing.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Most recent parsed "member.info" reply, replaced on each successful call.
	 */
	private UserCenterInfo memberInfo;
	/** 登录时候界面判断哪一个标签的点击事件 */
	private String pendingTarget = "";

	/**
	 * Keeps the host only when it is a BaseActivity, because showToast is called on that type. Any
	 * other host leaves activity null, and those toasts are skipped.
	 */
	@Override
	public void onAttach(Activity hostActivity) {
		super.onAttach(hostActivity);
		if ((hostActivity instanceof BaseActivity)) {
			this.activity = ((BaseActivity) hostActivity);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Gets the shared API, session and image-loader instances, then registers for preference
		// changes so login or logout updates the page. It also clears fromLogin so a stale flag
		// does not trigger a redirect on the first resume.
		super.onCreate(savedInstanceState);
		apiClient = ApiClient2.getInstance(getActivity());
		userSession = AppPrefs.getInstance(getActivity());
		imageLoader = AsyncImageLoader.getInstance(getActivity());

		userSession.registerListener(this);
		fromLogin = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Builds the page, looks up every view, and sets this fragment as the click handler for
		// all tappable layouts. The cached user name is shown at once, before the network reply
		// arrives. refreshLoginState then picks the login or user layout and may start the member
		// request.
		this.pageLayout = CommonPageView.create(getActivity(), inflater,
				container);
		this.pageLayout.setContentLayout(R.layout.fragment_mine);
		this.pageLayout.setTitleRes(R.string.ui_mine_title);

		this.contentView = this.pageLayout.getContentView();

		this.scrollView = ((ScrollView) this.contentView.findViewById(R.id.sv_mine_main));

		this.userGroupLayout = this.contentView.findViewById(R.id.lay_mine_user_group);
		this.avatarView = ((CircleImageView) this.userGroupLayout.findViewById(R.id.iv_mine_user));
		this.userNameView = ((TextView) this.userGroupLayout.findViewById(R.id.tv_mine_user_name));

		this.benefitView = ((TextView) this.userGroupLayout.findViewById(R.id.tv_user_benifit));

		this.unpaidCountView = ((TextView) this.contentView.findViewById(R.id.tv_mine_order_unpay));
		this.unshippedCountView = ((TextView) this.contentView.findViewById(R.id.tv_mine_order_unship));
		this.uncommentedCountView = ((TextView) this.contentView
				.findViewById(R.id.tv_mine_order_uncomment));
		this.pointsView = ((TextView) this.contentView.findViewById(R.id.tv_mine_jifen));
		this.couponView = ((TextView) this.contentView.findViewById(R.id.tv_mine_coupon));
		this.brandCouponView = ((TextView) this.contentView
				.findViewById(R.id.tv_mine_coupon_brand));
		this.balanceView = ((TextView) this.contentView.findViewById(R.id.tv_mine_balance));

		this.loginLayout = this.contentView.findViewById(R.id.lay_mine_login);
		this.orderAllLayout = this.contentView.findViewById(R.id.lay_mine_order_all);
		this.orderUnpaidLayout = this.contentView.findViewById(R.id.lay_mine_order_unpay);
		this.orderUnshippedLayout = this.contentView.findViewById(R.id.lay_mine_order_upship);
		this.orderUncommentedLayout = this.contentView.findViewById(R.id.lay_mine_order_uncomment);
		this.balanceLayout = this.contentView.findViewById(R.id.lay_mine_balance);
		this.pointsLayout = this.contentView.findViewById(R.id.lay_mine_jifen);
		this.couponLayout = this.contentView.findViewById(R.id.lay_mine_coupon);
		this.brandCouponLayout = this.contentView.findViewById(R.id.lay_mine_coupon_brand);
		this.storeLayout = this.contentView.findViewById(R.id.lay_mine_store);
		this.bindCouponLayout = this.contentView.findViewById(R.id.lay_mine_bind_coupon);
		this.exchangeLayout = this.contentView.findViewById(R.id.lay_mine_exchange);
		this.favoritesLayout = this.contentView.findViewById(R.id.lay_mine_favorites);
		this.addressLayout = this.contentView.findViewById(R.id.lay_mine_address);
		this.birthdayLayout = this.contentView.findViewById(R.id.lay_mine_birthday);
		this.settingLayout = this.contentView.findViewById(R.id.lay_mine_setting);
		this.onlineServiceLayout = this.contentView.findViewById(R.id.lay_one_line_service);
		this.redPacketLayout = this.contentView.findViewById(R.id.lay_mine_red_packet);

		this.userGroupLayout.setOnClickListener(this);
		this.loginLayout.setOnClickListener(this);
		this.orderAllLayout.setOnClickListener(this);
		this.orderUnpaidLayout.setOnClickListener(this);
		this.orderUnshippedLayout.setOnClickListener(this);
		this.orderUncommentedLayout.setOnClickListener(this);
		this.balanceLayout.setOnClickListener(this);
		this.pointsLayout.setOnClickListener(this);
		this.couponLayout.setOnClickListener(this);
		this.brandCouponLayout.setOnClickListener(this);
		this.storeLayout.setOnClickListener(this);
		this.bindCouponLayout.setOnClickListener(this);
		this.exchangeLayout.setOnClickListener(this);
		this.favoritesLayout.setOnClickListener(this);
		this.addressLayout.setOnClickListener(this);
		this.birthdayLayout.setOnClickListener(this);
		this.redPacketLayout.setOnClickListener(this);
		this.settingLayout.setOnClickListener(this);
		this.onlineServiceLayout.setOnClickListener(this);

		// An empty cached name leaves the layout's default text in place.
		if (!TextUtils.isEmpty(this.userSession.getUserName())) {
			this.userNameView.setText(this.userSession.getUserName());
		}

		refreshLoginState();

		return this.pageLayout.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 显示发红包指示
		if (!this.userSession.isRedPacketTipsShown()) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					// 130 is View.FOCUS_DOWN, so the page scrolls to the bottom where the
					// red-packet row is. On dismiss, 33 (View.FOCUS_UP) scrolls it back to the
					// top.
					scrollView.fullScroll(130);
					HelpMineRedPacketPopupWindow popup = HelpMineRedPacketPopupWindow
							.create(getActivity());
					// The popup is shifted 115dp right and, through the negative y, 80dp up from
					// the red-packet row's bottom-left corner.
					int x = com.privino.cake.ViewUtils.dpToPx(getActivity(), 115.0F);
					int y = com.privino.cake.ViewUtils.dpToPx(getActivity(), 80.0F);
					popup.showAsDropDown(redPacketLayout, x, -y);
					popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// Saving the flag on dismiss makes the hint appear only once, not on
							// every resume.
							userSession.markRedPacketTipsShown();
							scrollView.fullScroll(33);
						}
					});
				}
			});
		}
		// 重新登录后跳转至指定界面
		if (fromLogin == true) {
			switch (pendingTarget) {
			case "优惠券":
				CommFragmentActivityOld.startMemberCoupons((Context) getActivity(), 30);
				break;
			case "余额":
				CommFragmentActivityOld.startMemberCoupons((Context) getActivity(), 10);
				break;
			case "品牌代金券":
				CommFragmentActivityOld.startMemberCoupons((Context) getActivity(), 20);
				break;
			case "积分":
				CommFragmentActivityOld.startMemberCoupons((Context) getActivity(), 40);
				break;
			case "全部订单":
				OrderListActivity.show(getActivity(), 0);
				break;
			case "待支付订单":
				OrderListActivity.show(getActivity(), 1);
				break;
			case "待收货订单":
				OrderListActivity.show(getActivity(), 2);
				break;
			case "待评价订单":
				OrderListActivity.show(getActivity(), 3);
				break;
			case "收藏":
				CollectActivity.start(getActivity());
				break;
			case "纪念日管理": {
				Intent intents = new Intent(activity, DynamicActivity.class);
				startActivity(intents);
				break;
			}
			case "地址管理": {
				CommFragmentActivityOld.startAddressListPage(getActivity());
				break;
			}
			case "发红包": {
				CommFragmentActivity.start(getActivity(), RedPacketFragment.newInstance());
				break;
			}
			}
			fromLogin = false;
		}

		// With a token, the member counts are fetched again on every resume, so they stay current
		// after visiting order or wallet pages. Without one, the badges are hidden and the wallet
		// figures are reset to zero text, so a logged-out user sees no leftover data.
		if (!TextUtils.isEmpty(this.userSession.getToken())) {
			this.apiClient.invoke("member.info", this.userSession.buildRequestParams(), this);
		} else {
			this.unpaidCountView.setVisibility(View.GONE);
			this.unshippedCountView.setVisibility(View.GONE);
			this.uncommentedCountView.setVisibility(View.GONE);
			this.couponView.setText(0 + "");
			this.pointsView.setText("0");
			this.brandCouponView.setText("0");
			this.balanceView.setText("0.00");
		}
	}

	/**
	 * Sends each tappable layout to its page and records an analytics event for most taps. Order,
	 * wallet, favorites, anniversary, address and red-packet taps first call checkLogin. If the
	 * user is logged out, that call opens login and returns early, and the page is opened later
	 * from onResume. Profile, login, store, bind coupon, exchange, online service and settings
	 * open without a login check.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_mine_user_group: {
			CommFragmentActivityOld.startMyOneselfSet(getActivity());
			MobclickAgent.onEvent(getActivity(), "click_mine_personal");
			break;
		}
		case R.id.lay_mine_login:
			LoginActivity.launchLogin(getActivity());
			break;
		case R.id.lay_mine_order_all:
			if (!checkLogin("全部订单")) {
				return;
			}
			OrderListActivity.show(getActivity(), 0);
			MobclickAgent.onEvent(getActivity(), "click_mine_orders_all");
			break;
		case R.id.lay_mine_order_unpay:
			if (!checkLogin("待支付订单")) {
				return;
			}
			OrderListActivity.show(getActivity(), 1);
			MobclickAgent.onEvent(getActivity(), "click_mine_orders_pay");
			break;
		case R.id.lay_mine_order_upship:
			if (!checkLogin("待收货订单")) {
				return;
			}
			OrderListActivity.show(getActivity(), 2);
			MobclickAgent.onEvent(getActivity(), "click_mine_orders_receive");
			break;
		case R.id.lay_mine_order_uncomment:
			if (!checkLogin("待评价订单")) {
				return;
			}
			OrderListActivity.show(getActivity(), 3);
			MobclickAgent.onEvent(getActivity(), "click_mine_orders_comment");
			break;
		case R.id.lay_mine_balance:
			if (!checkLogin("余额")) {
				return;
			}
			CommFragmentActivityOld.startMemberCoupons((Context) getActivity(), 10);
			MobclickAgent.onEvent(getActivity(), "click_mine_wallet_balance");
			break;
		case R.id.lay_mine_jifen:
			if (!checkLogin("积分")) {
				return;
			}
			CommFragmentActivityOld.startMemberCoupons((Context) getActivity(), 40);
			break;
		case R.id.lay_mine_coupon:
			if (!checkLogin("优惠券")) {
				return;
			}
			CommFragmentActivityOld.startMemberCoupons((Context) getActivity(), 30);
			MobclickAgent.onEvent(getActivity(), "click_mine_wallet_coupon");
			break;
		case R.id.lay_mine_coupon_brand:
			if (!checkLogin("品牌代金券")) {
				return;
			}
			CommFragmentActivityOld.startMemberCoupons((Context) getActivity(), 20);
			MobclickAgent.onEvent(getActivity(), "click_mine_wallet_brand");
			break;
		case R.id.lay_mine_store:
			CommFragmentActivityOld.startCouponInfo(getActivity(), 0);
			break;
		case R.id.lay_mine_bind_coupon:
			CommFragmentActivityOld.startWodeBindPage(getActivity(), 10);
			MobclickAgent.onEvent(getActivity(), "click_mine_bind_coupon");
			break;
		case R.id.lay_mine_exchange:
			// Builds the exchange page URL from the current environment's base URL, the "apph5"
			// and "exchange_lst" parts, and the session request params, then shows it in a web
			// fragment titled 兑换专区.
			String url = DeviceInfo.buildPageUrl(this.apiClient.getEnv().getBaseUrl(), "apph5",
					"exchange_lst", this.userSession.buildRequestParams());
			CommWebFragment web = CommWebFragment.newInstance(url, "兑换专区",
					"Exchange", false);
			CommFragmentActivity.start(getActivity(), web);
			break;
		case R.id.lay_mine_favorites:
			if (!checkLogin("收藏")) {
				return;
			}
			CollectActivity.start(getActivity());
			MobclickAgent.onEvent(getActivity(), "click_mine_favorites");
			break;
		case R.id.lay_mine_birthday: {
			if (!checkLogin("纪念日管理")) {
				return;
			}
			Intent intent = new Intent(activity, DynamicActivity.class);
			startActivity(intent);
			MobclickAgent.onEvent(getActivity(), "click_mine_memorial");
			break;
		}

		case R.id.lay_mine_address: {
			if (!checkLogin("地址管理")) {
				return;
			}
			CommFragmentActivityOld.startAddressListPage(getActivity());
			MobclickAgent.onEvent(getActivity(), "click_mine_addresses");
			break;
		}

		case R.id.lay_mine_red_packet: {
			if (!checkLogin("发红包")) {
				return;
			}
			CommFragmentActivity.start(getActivity(), RedPacketFragment.newInstance());
			MobclickAgent.onEvent(getActivity(), "click_mine_redpacket");

			break;
		}
		case R.id.lay_one_line_service: {
			// Online service opens MapActivity with a fixed chat page URL, a null "needid", and
			// the same text for "checktype" and "title".
			Intent intentToChat = new Intent(activity, MapActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(
					"url",
					"http://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM");
			bundle.putString("needid", null);
			bundle.putString("checktype", "在线客服");
			bundle.putString("title", "在线客服");
			intentToChat.putExtras(bundle);
			activity.startActivity(intentToChat);
			break;
		}
		case R.id.lay_mine_setting:
			CommFragmentActivityOld.startWodeSet(getActivity());
			break;
		}
	}

	@Override
	public void onComplete(String api, JSONObject json) {
		switch (api) {
		case "member.info":
			try {
				this.memberInfo = UserCenterInfo.parse(json);

				this.userGroupLayout.setVisibility(View.VISIBLE);
				String name = this.memberInfo.getName();
				String nickname = this.memberInfo.getNickname();
				// The real name wins; the nickname is shown only when the name is empty.
				this.userNameView.setText(!TextUtils.isEmpty(name) ? name : nickname);

				if (TextUtils.isEmpty(memberInfo.getUserBenefit())) {
					benefitView.setVisibility(View.GONE);
				} else {
					benefitView.setVisibility(View.VISIBLE);
					benefitView.setText(memberInfo.getUserBenefit());
				}

				// A badge is visible only for a count above zero, so a count of 0 or a negative
				// count hides it.
				if (memberInfo.waitPay > 0) {
					unpaidCountView.setVisibility(View.VISIBLE);
					unpaidCountView.setText(memberInfo.waitPay + "");
				} else {
					unpaidCountView.setVisibility(View.GONE);
				}
				if (memberInfo.waitReceive > 0) {
					unshippedCountView.setVisibility(View.VISIBLE);
					unshippedCountView.setText(memberInfo.waitReceive + "");
				} else {
					unshippedCountView.setVisibility(View.GONE);
				}
				if (memberInfo.waitComment > 0) {
					uncommentedCountView.setVisibility(View.VISIBLE);
					uncommentedCountView.setText(memberInfo.waitComment + "");
				} else {
					uncommentedCountView.setVisibility(View.GONE);
				}
				// These calls need the fragment to be attached: getString reads from the host's
				// resources. A reply that arrives after detach therefore updates only the views
				// above.
				if (activity != null) {
					// The balance is fixed to two decimals before it is put into the currency
					// format string, so 12.5 shows as "12.50".
					balanceView.setText(getString(R.string.ui_common_money_symbols,
							new BigDecimal(memberInfo.userMoney).setScale(2).toString()));

					pointsView.setText(memberInfo.getPoints());
					couponView.setText(memberInfo.actCoupon);

					brandCouponView.setText(memberInfo.brandCoupon);

					// With no photo path, a default avatar is chosen by gender: 0, 1 and 2 each
					// map to a drawable, and any other value leaves the current image. With a
					// path, the image loads asynchronously and arrives in onImageLoaded.
					if (TextUtils.isEmpty(memberInfo.getPhotoPath())) {
						int gender = memberInfo.getGender();
						switch (gender) {
						case 0:
							this.avatarView.setImageResource(R.drawable.cu_photo_default_unknown);
							break;
						case 1:
							this.avatarView.setImageResource(R.drawable.cu_photo_default_male);
							break;
						case 2:
							this.avatarView.setImageResource(R.drawable.cu_photo_default_female);
							break;

						}
					} else {
						this.imageLoader.loadImage(memberInfo.getPhotoPath(), this);
					}
				}
			} catch (JSONException e) {
				onException(api, e);
			}
			break;
		default:
			break;
		}
	}

	public void onProgressUpdate(String api, String field,
			int progress) {
	}

	/**
	 * On a JSONException, a parse-error toast is shown if the fragment is attached. Every
	 * exception is logged with its full stack trace.
	 */
	public void onException(String api, Exception e) {
		if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
			this.progressDialog.dismiss();
		}

		if ((e instanceof JSONException) && (this.activity != null)) {
			this.activity.showToast(R.string.ui_e_msg_json);
		}
		Log.e(TAG, Log.getStackTraceString(e));
	}

	/**
	 * For "member.info", codes 107 and 108 show an invalid-login toast, clear the stored token,
	 * and return. Any other code falls through to default, which shows "code:message" as a toast.
	 */
	public void onApiError(String api, ApiError2 error) {
		switch (api) {
		case "member.info":
			if (error.getCode() == 107 || error.getCode() == 108) {
				if (this.activity != null)
					this.activity.showToast(R.string.ui_mine_login_info_invalid);
				userSession.setToken("");
				return;
			}
		default:
			if (this.activity != null)
				this.activity.showToast(error.getCode() + ":" + error.getMessage());
			break;
		}
	}

	/**
	 * Receives the avatar bitmap requested in onComplete and shows it.
	 */
	public void onImageLoaded(String url, Bitmap bitmap) {
		this.avatarView.setImageBitmap(bitmap);
	}

	/**
	 * Reacts only to the "user_info_status" key. isAdded keeps refreshLoginState from touching
	 * views or starting requests while the fragment is not attached.
	 */
	public void onSharedPreferenceChanged(
			SharedPreferences prefs, String key) {
		switch (key) {
		case "user_info_status":
			if (isAdded())
				refreshLoginState();
			break;
		}
	}

	/**
	 * 判断用户是否已经登录，未登录时打开登录界面并记录要跳转的标签
	 */
	private boolean checkLogin(String msg) {
		// Reads the token again from AppPrefs rather than using the cached field. An empty token
		// sets the flag on MainActivity, opens login, saves msg in pendingTarget, and returns
		// false, so the caller stops. A non-empty token returns true.
		boolean isLogin = false;
		AppPrefs session = AppPrefs.getInstance(getActivity());
		String id = session.getToken();
		if (TextUtils.isEmpty(id)) {
			MainActivity.sMineSet = "1";
			LoginActivity.launchLogin(getActivity());
			pendingTarget = msg;
		} else {
			isLogin = true;
		}
		return isLogin;
	}

	/**
	 * Last token read by refreshLoginState.
	 */
	private String token;

	/**
	 * An empty token shows only the login layout. Otherwise it shows the user layout and requests
	 * "member.info", whose reply is handled in onComplete.
	 */
	private void refreshLoginState() {
		token = userSession.getToken();
		if (TextUtils.isEmpty(token)) {
			synchronized (this) {
				userGroupLayout.setVisibility(View.GONE);
				loginLayout.setVisibility(View.VISIBLE);
			}
		} else {
			loginLayout.setVisibility(View.GONE);
			userGroupLayout.setVisibility(View.VISIBLE);
			apiClient.invoke("member.info", userSession.buildRequestParams(), this);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}
}
