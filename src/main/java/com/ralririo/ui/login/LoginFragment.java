/*
 * Runs the login screen, which offers phone login by password or by SMS verification code, and
 * third-party login through Weixin, Weibo and QQ. Each path ends in an ApiClient2 call
 * ("common.login" or "common.third_login") whose reply comes back to onComplete(String,
 * JSONObject). That reply stores the session in AppPrefs, reports the push registration id, sets
 * reload flags on other screens and closes the fragment. The Weixin path is asynchronous across
 * components: the fragment registers itself as a preference listener and waits for a stored
 * wx_code, then exchanges it for a token on a background task. loginType decides which SDK
 * receives onActivityResult and which login-type code is saved.
 */
package com.ralririo.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.privino.cake.AppPrefs;
import com.privino.cake.DeviceInfo;
import com.privino.cake.R;
import com.privino.cake.ViewUtils;
import com.syvenex.Coupon.CouponFragment;
import com.syvenex.Coupon.RechargeableListFragment;
import com.syvenex.productInfo.ProductInfoFragment;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.data.LoginUser;
import com.ralririo.push.PushService;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.common.CommWebFragment;
import com.ralririo.ui.common.CommonPageView;
import com.ralririo.ui.main.MainActivity;
import com.ralririo.ui.main.MineFragment;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 用户登录
 * 
 */
public class LoginFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
		View.OnClickListener, TextView.OnEditorActionListener, ApiInvokeListener, WeiboAuthListener, IUiListener {

	private static final String TAG = LoginFragment.class.getSimpleName();

	private BaseActivity activity;
	private View rootView;
	private View normalTab;
	private View dynamicTab;
	private TextView dynamicGetText;
	private EditText phoneInput;
	private EditText passwordInput;
	private View agreementGroup;
	private TextView agreementArticleText;
	private ImageView agreeIcon;
	private View dynamicGetButton;
	private View loginButton;
	private View weixinButton;
	private View weiboButton;
	private View qqButton;
	private CommonPageView titleBar;
	private ProgressDialog progressDialog;

	/**
	 * Holds "phone", "weixin", "weibo" or "qq" once a login is started; onActivityResult and the
	 * saved login-type code both branch on it, and it stays empty until then.
	 */
	private String loginType = "";
	/**
	 * Either "normal" (password) or "dynamic" (SMS code typed into the password field); set to
	 * "normal" in onCreateView and changed by the two tabs.
	 */
	private String loginMode = "";
	private AppPrefs userSession;
	private ApiClient2 api;
	private LoginUser loginResult;

	private IWXAPI wxApi;
	private Tencent tencent;

	private SsoHandler ssoHandler;
	private AuthInfo weiboAuth;
	/**
	 * Weibo access token parsed in onComplete(Bundle); kept as a field but only read within that
	 * callback.
	 */
	private Oauth2AccessToken token;
	/**
	 * Seconds left before the verification-code button is enabled again; the handler decrements it
	 * and resets it to 60 when it reaches zero.
	 */
	private int countdownSeconds = 60;

	/**
	 * Drives the resend countdown with self-rescheduling message 1010, one message per second,
	 * started by a successful "common.get_vcode" reply.
	 */
	@SuppressLint("HandlerLeak")
	private Handler countdownHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A tick shows the current value and then decrements it, so a full run shows 60, 59,
			// ... 1, and the tick after 1 (value 0) restores the label and button: 61 ticks in
			// all.
			case 1010: {
				if (countdownSeconds > 0) {
					// Once the fragment is detached, getString and the views can no longer be
					// used, so pending ticks are dropped and the countdown stops with
					// countdownSeconds left at its current value.
					if (!isAdded()) {
						if (countdownHandler.hasMessages(1010)) {
							countdownHandler.removeMessages(1010);
						}
						break;
					}
					String text = getString(R.string.ui_login_dynamic_again,
							countdownSeconds--);
					dynamicGetText.setText(text);
					countdownHandler.sendEmptyMessageDelayed(1010,
							1000);
				} else {
					// Restores the original label, the red background and clickability that the
					// get_vcode reply had taken away.
					dynamicGetText.setText(R.string.ui_login_dynamic_get);
					countdownSeconds = 60;
					dynamicGetButton.setClickable(true);
					dynamicGetButton
							.setBackgroundResource(R.drawable.cake_bg_angle_03_red_f35255);
				}
			}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Keeps the host only when it is a BaseActivity; the toast calls further down go through this
	 * field.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof BaseActivity) {
			this.activity = (BaseActivity) activity;
		}
	}

	/**
	 * Builds the API client, the session store and the three SDK entry points once per fragment;
	 * ssoHandler depends on weiboAuth, so the order of the last two steps matters.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = ApiClient2.getInstance(getActivity());
		userSession = AppPrefs.getInstance(getActivity());
		wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WEIXIN_APP_ID");
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
		weiboAuth = new AuthInfo(getActivity(), "YOUR_WEIBO_APP_KEY",
				"http://login.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		ssoHandler = new SsoHandler(getActivity(), weiboAuth);
	}

	/**
	 * Wraps the login layout in a CommonPageView title bar whose back and right ("register")
	 * buttons both report to onClick.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		titleBar = CommonPageView.create(getActivity(), inflater, container);
		titleBar.setContentLayout(R.layout.fragment_login);
		titleBar.setTitle(getString(R.string.ui_login_title));
		titleBar.setBackClickListener(this);
		titleBar.setRightText(getString(R.string.ui_login_register), this);

		rootView = titleBar.getContentView();

		normalTab = rootView.findViewById(R.id.lay_login_tab_normal);
		dynamicTab = rootView.findViewById(R.id.lay_login_tab_dynamic);
		dynamicGetText = (TextView) rootView.findViewById(R.id.tv_login_dynamic_get);
		phoneInput = (EditText) rootView.findViewById(R.id.et_login_phone);
		passwordInput = (EditText) rootView.findViewById(R.id.et_login_password);
		agreementGroup = rootView.findViewById(R.id.lay_set_pwd_service_group);
		agreementArticleText = (TextView) agreementGroup.findViewById(R.id.tv_set_pwd_service_article);
		agreeIcon = (ImageView) agreementGroup.findViewById(R.id.iv_set_pwd_agree);
		dynamicGetButton = rootView.findViewById(R.id.lay_login_dynamic_get);
		loginButton = rootView.findViewById(R.id.lay_login_login);
		weixinButton = rootView.findViewById(R.id.lay_login_weixin);
		weiboButton = rootView.findViewById(R.id.lay_login_weibo);
		qqButton = rootView.findViewById(R.id.lay_login_qq);

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);

		// Default state: password mode, code button hidden, agreement already ticked so a login
		// can proceed without touching the checkbox.
		passwordInput.setOnEditorActionListener(this);
		normalTab.setSelected(true);
		dynamicGetButton.setVisibility(View.GONE);
		loginMode = "normal";
		agreeIcon.setSelected(true);

		normalTab.setOnClickListener(this);
		dynamicTab.setOnClickListener(this);
		dynamicGetButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		weixinButton.setOnClickListener(this);
		weiboButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		agreeIcon.setOnClickListener(this);
		agreementArticleText.setOnClickListener(this);
		rootView.findViewById(R.id.tv_login_forget_pwd).setOnClickListener(this);

		return titleBar.getRootView();
	}

	/**
	 * Covers a Weixin code that was stored while the fragment was paused and the preference
	 * listener did not run; the network exchange runs on an AsyncTask and its result is handled
	 * back on the main thread.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!TextUtils.isEmpty(userSession.getWxCode())) {
			new AsyncTask<String, Void, Object>() {

				@Override
				protected Object doInBackground(String... params) {
					return requestWeixinToken(params);
				}

				@Override
				protected void onPostExecute(Object result) {
					handleWeixinToken((String) result);
				}

			}.execute(userSession.getWxCode());
		}
	}

	/**
	 * Forwards the activity result only to the SDK that started the current third-party login,
	 * chosen by loginType, before the default handling.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (loginType) {
		case "qq":
			tencent.onActivityResult(requestCode, resultCode, data);
			break;
		case "weibo":
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_title_bar_back: {
			ViewUtils.hideSoftKeyboard(getActivity());
			finish();
		}
			break;
		case R.id.lay_title_bar_right: {
			// Listens for "verify_action_type" so that finishing registration also closes this
			// screen (see onSharedPreferenceChanged).
			userSession.registerListener(this);
			LoginActivity.launchRegister(getActivity());
		}
			break;
		case R.id.lay_login_tab_normal: {
			normalTab.setSelected(true);
			dynamicTab.setSelected(false);
			loginMode = "normal";
			dynamicGetButton.setVisibility(View.GONE);
			// Switching tabs clears the field, because the same EditText holds a password in one
			// mode and an SMS code in the other.
			passwordInput.setText(null);
			passwordInput.setHint(R.string.ui_login_password_hint);
		}
			break;
		case R.id.lay_login_tab_dynamic: {
			normalTab.setSelected(false);
			dynamicTab.setSelected(true);
			loginMode = "dynamic";
			dynamicGetButton.setVisibility(View.VISIBLE);
			passwordInput.setText(null);
			passwordInput.setHint(R.string.ui_login_dynamic_hint);
		}
			break;
		case R.id.lay_login_dynamic_get: {
			requestVerifyCode();
		}
			break;
		case R.id.iv_set_pwd_agree: {
			// Toggles the agreement tick; all four login buttons refuse to proceed while it is
			// cleared.
			agreeIcon.setSelected(!agreeIcon.isSelected() ? true : false);
		}
			break;
		case R.id.tv_set_pwd_service_article: {
			// Opens the service agreement as an in-app web page built from the current
			// environment's base URL and the session request parameters.
			String url = DeviceInfo.buildPageUrl(api.getEnv().getBaseUrl(), "web",
					"agreement", userSession.buildRequestParams());
			CommFragmentActivity.start(getActivity(), CommWebFragment
					.newInstance(url,
							getString(R.string.ui_h5_title_service),
							"ServiceAgreement", false));
		}
			break;
		case R.id.lay_login_login: {
			// Tapping login and pressing Done on the password field both set loginType to "phone"
			// before calling login().
			loginType = "phone";
			login();
		}
			break;
		case R.id.tv_login_forget_pwd: {
			LoginActivity.launchFind(getActivity());
		}
			break;
		case R.id.lay_login_weixin: {
			if (!agreeIcon.isSelected()) {
				ViewUtils.shakeView(agreementArticleText);
				activity.showToast(R.string.ui_setpwd_service_tips);
				break;
			}
			loginType = "weixin";
			// The Weixin result arrives as a "wx_code" preference change, so the listener must be
			// registered before the auth request is sent.
			userSession.registerListener(this);
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "app_login";
			// Without the Weixin app the request cannot be sent; the dialog instead offers to open
			// the Weixin web page in a new task.
			if (wxApi.isWXAppInstalled()) {
				wxApi.sendReq(req);
			}else {
				new AlertDialog.Builder(getActivity())
						.setMessage(R.string.ui_login_wx_exist_not)
						.setNegativeButton(R.string.ui_common_cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.setPositiveButton(R.string.ui_common_confirm, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								try {
									Intent intent = Intent.parseUri("http://weixin.qq.com", Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								} catch (URISyntaxException e) {
									Log.e(TAG, Log.getStackTraceString(e));
								}
							}
						}).show();
			}
		}
			break;
		case R.id.lay_login_weibo: {
			if (!agreeIcon.isSelected()) {
				ViewUtils.shakeView(agreementArticleText);
				activity.showToast(R.string.ui_setpwd_service_tips);
				break;
			}
			loginType = "weibo";
			// The Weibo result arrives in onComplete(Bundle) after onActivityResult forwards to
			// ssoHandler.
			ssoHandler.authorize(this);
		}
			break;
		case R.id.lay_login_qq: {
			if (!agreeIcon.isSelected()) {
				ViewUtils.shakeView(agreementArticleText);
				activity.showToast(R.string.ui_setpwd_service_tips);
				break;
			}
			loginType = "qq";
			// When the QQ session is already valid, no login request is made and nothing further
			// happens for this tap.
			if (!tencent.isSessionValid()) {
				tencent.login(this, "all", this);
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Only IME_ACTION_DONE on the password field is consumed; every other editor action returns
	 * false so the default handling still runs.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		case R.id.et_login_password: {
			switch (actionId) {
			case EditorInfo.IME_ACTION_DONE: {
				loginType = "phone";
				login();
				return true;
			}

			default:
				break;
			}
		}
		default:
			break;
		}
		return false;
	}

	/**
	 * Shared completion callback for every ApiClient2 call made here, with the progress dialog
	 * dismissed first whatever the API name.
	 */
	@Override
	public void onComplete(String api, JSONObject result) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		switch (api) {
		case "common.login":
		case "common.third_login": {
			try {
				loginResult = LoginUser.parse(result);
				userSession.setToken(loginResult.getToken());
				userSession.setUid(loginResult.getId());
				userSession.setUserName(loginResult.getUsername());
				// The password is saved only for a phone login in password mode; an SMS code or a
				// third-party login leaves the stored password unchanged.
				if ("phone".equals(loginType) && "normal".equals(loginMode)) {
					userSession.setPassword(passwordInput.getText().toString());
				}
				userSession.setWxBindStatus(loginResult.getBindWeixin());
				userSession.setWbBindStatus(loginResult.getBindWeibo());
				userSession.setQqBindStatus(loginResult.getBindQq());
				userSession.saveUserInfoTime();
				// Stored login-type codes: phone 0, weixin 1, weibo 2, qq 3; an empty or unknown
				// loginType stores nothing.
				switch (loginType) {
				case "phone":
					userSession.setLoginType(0);
					break;
				case "weixin":
					userSession.setLoginType(1);
					break;
				case "qq":
					userSession.setLoginType(3);
					break;
				case "weibo":
					userSession.setLoginType(2);
					break;
				default:
					break;
				}
				// Sends this device's JPush registration id through PushService so that the now
				// logged-in account can receive pushes.
				String pushId = JPushInterface.getRegistrationID(getActivity());
				PushService.updatePushId(getActivity(), pushId);
				// Stops a countdown that is still running so no tick reaches the views after
				// finish().
				if (countdownHandler.hasMessages(1010)) {
					countdownHandler.removeMessages(1010);
				}
				ProductInfoFragment.needsReload = true;
				finish();
			} catch (JSONException e) {
				onException(api, e);
				return;
			}
			
			// MainActivity.sMineSet says which screen asked for the login: "1" flags MineFragment,
			// "2" flags CouponFragment to refresh, "3" flags RechargeableListFragment; any other
			// value sets no flag. A JSON parse failure returns before this point and leaves it as
			// it was.
			switch (MainActivity.sMineSet) {
			case "1":
				MineFragment.fromLogin = true;
				break;
			case "2":
				CouponFragment.needRefresh = true;
				break;
			case "3":
				RechargeableListFragment.pendingJump = true;
				break;
				
			default:
				break;
			}
			MainActivity.sMineSet=""; //清掉
		}
			break;
		// A successful code request greys out and disables the button, then sends the first tick
		// at once so the label shows 60 straight away.
		case "common.get_vcode": {
			activity.showToast(R.string.ui_login_dynamic_sent);
			dynamicGetButton.setClickable(false);
			dynamicGetButton.setBackgroundColor(Color.rgb(177, 177, 177));
			countdownHandler.sendEmptyMessage(1010);
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressUpdate(String api, String tag, int progress) {
	}

	/**
	 * Only JSON and network exceptions produce a toast; any other exception is just logged, with
	 * the progress dialog dismissed either way.
	 */
	@Override
	public void onException(String api, Exception exception) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (exception instanceof JSONException) {
			activity.showToast(R.string.ui_e_msg_json);
		} else if (exception instanceof ApiNetException) {
			activity.showToast(exception.getMessage());
		}
		Log.e(TAG, Log.getStackTraceString(exception));
	}

	@Override
	public void onApiError(String api, ApiError2 error) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Error code 109 gets the fixed login-failure text; any other code is shown as
		// "code:message", for example "201:msg".
		if (error.getCode() == 109) {
			activity.showToast(R.string.ui_login_failure);	
		}else{
		activity.showToast(error.getCode() + ":" + error.getMessage());
		}
	}

	/**
	 * Registered only while a registration or Weixin login is pending; it reacts to two keys and
	 * ignores the rest.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		switch (key) {
		case "verify_action_type":
			int actionType = sharedPreferences.getInt(key,
					0);
			// Value 1 closes the login screen and stops listening; 0, a missing key (read as 0)
			// and any other value do nothing.
			switch (actionType) {
			case 0:
				break;
			case 1: {
				userSession.unregisterListener(this);
				finish();
			}
				break;
			default:
				break;
			}
			break;
		case "wx_code":
			// A changed Weixin authorization code is exchanged for a token off the main thread; an
			// empty code is skipped.
			final String code = sharedPreferences.getString(key, "");
			if (!TextUtils.isEmpty(code)) {
				new AsyncTask<String, Void, Object>() {

					@Override
					protected Object doInBackground(String... params) {
						return requestWeixinToken(params);
					}

					@Override
					protected void onPostExecute(Object result) {
						handleWeixinToken((String) result);
					}

				}.execute(code);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * QQ login callback: a JSONObject reply must contain "access_token" and "openid", otherwise
	 * the JSONException is only logged and no server login is made.
	 */
	@Override
	public void onComplete(Object response) {
		JSONObject obj = null;
		if (response instanceof JSONObject) {
			obj = (JSONObject) response;
		}
		if (obj != null) {
			try {
				String accessToken = obj.getString("access_token");
				String openId = obj.getString("openid");
				
				userSession.setQqToken(accessToken);
				userSession.setQqOpenId(openId);
				
				Bundle params = userSession.buildRequestParams();
				params.putString("type", "qq");
				params.putString("access_token", accessToken);
				api.invoke("common.third_login", params, this);
				
			} catch (JSONException e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
	}

	@Override
	public void onError(UiError error) {
		Log.e(TAG, error.errorCode + "," + error.errorMessage + ","
				+ error.errorDetail);
		activity.showToast(error.errorCode + "," + error.errorMessage
				+ "," + error.errorDetail);
	}

	/**
	 * One implementation serves the cancel callback of both the QQ and Weibo listeners, showing
	 * the same "login cancelled" toast.
	 */
	@Override
	public void onCancel() {
		activity.showToast("取消登录");
	}

	/**
	 * Weibo authorization result: the bundle is parsed into an Oauth2AccessToken, and only a valid
	 * session leads to "common.third_login" with type "weibo".
	 */
	@Override
	public void onComplete(Bundle values) {
		token = Oauth2AccessToken.parseAccessToken(values);
        if (token.isSessionValid()) {
        	String access_token = token.getToken();
        	userSession.setWbToken(access_token);
        	Bundle params = userSession.buildRequestParams();
			params.putString("type", "weibo");
			params.putString("access_token", access_token);
			api.invoke("common.third_login", params, this);
        }
	}

	/**
	 * A Weibo authorization exception produces no message and no login request.
	 */
	@Override
	public void onWeiboException(WeiboException e) {
	}

	/**
	 * Runs on the AsyncTask worker thread: exchanges the Weixin code for a token over HTTPS and
	 * returns the whole body as one string, with line breaks dropped.
	 */
	private String requestWeixinToken(String... params) {
		String code = params[0];
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WEIXIN_APP_ID&secret=YOUR_WEIXIN_APP_SECRET&code="
				+ code + "&grant_type=authorization_code";
		try {
			URL requestUrl = new URL(url);
			HttpURLConnection http = (HttpURLConnection) requestUrl
					.openConnection();
			http.connect();
			InputStream inputStream = http.getInputStream();
			StringBuilder response = new StringBuilder();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(inputStream));
			String line = reader.readLine();
			while (line != null) {
				response.append(line);
				line = reader.readLine();
			}
			// Any IOException (connection, HTTP error status, read) is logged and yields null,
			// which handleWeixinToken treats as nothing to do.
			return response.toString();
		} catch (IOException e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
		return null;
	}

	/**
	 * Called on the main thread with the token-exchange body; a null or empty result does nothing,
	 * and a body missing any of the four fields is only logged.
	 */
	private void handleWeixinToken(String result) {
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject res = new JSONObject(result);
				String token = res.getString("access_token");
				String refreshToken = res.getString("refresh_token");
				String openId = res.getString("openid");
				int expiresIn = res.getInt("expires_in");
				// The expiry is stored as an absolute time in epoch seconds: at 1,000,000 seconds
				// with expires_in 7200, the stored value is 1,007,200.
				int expiresTime = (int) (System.currentTimeMillis() / 1000)
						+ expiresIn;

				userSession.setWxToken(token);
				userSession.setWxRefreshToken(refreshToken);
				userSession.setWxOpenId(openId);
				userSession.setWxExpiresIn(expiresTime);
				// Listening stops before the code is cleared, and the cleared code also keeps
				// onResume from exchanging the same code again.
				userSession.unregisterListener(this);
				userSession.setWxCode("");

				Bundle params = userSession.buildRequestParams();
				params.putString("type", "weixin");
				params.putString("access_token", token);
				params.putString("openid", openId);
				api.invoke("common.third_login", params, this);
			} catch (JSONException e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
	
	}

	/**
	 * Requests an SMS login code only for a non-empty number that passes isValidPhone; otherwise
	 * the field shakes and a hint is shown.
	 */
	private void requestVerifyCode() {
		String phone = phoneInput.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ViewUtils.shakeView(phoneInput);
			if (activity != null) {
				activity.showToast(R.string.ui_login_phone_hint);
			}
		} else if (!isValidPhone(phone)) {
			ViewUtils.shakeView(phoneInput);
			if (activity != null) {
				activity.showToast(R.string.ui_login_phone_tips);
			}
		} else {
			// The progress dialog is dismissed by whichever ApiClient2 callback answers
			// "common.get_vcode".
			progressDialog.setMessage(getString(R.string.ui_login_dynamic_sending));
			progressDialog.show();
			Bundle params = userSession.buildRequestParams();
			params.putString("username", phone);
			params.putString("type", "login");
			api.invoke("common.get_vcode", params, this);
		}
	}

	/**
	 * Checks run in order (phone, then password or code, then agreement) and stop at the first
	 * failure; only when all pass is "common.login" called.
	 */
	private void login() {
		String phone = phoneInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ViewUtils.shakeView(phoneInput);
			if (activity != null) {
				activity.showToast(R.string.ui_login_phone_hint);
			}
		} else if (TextUtils.isEmpty(password)) {
			ViewUtils.shakeView(passwordInput);
			if (activity != null) {
				// The empty-field hint matches the mode, asking for a password or for the SMS
				// code.
				switch (loginMode) {
				case "normal":
					activity.showToast(R.string.ui_login_password_hint);
					break;
				case "dynamic":
					activity.showToast(R.string.ui_login_dynamic_hint);
				default:
					break;
				}
			}
		} else if (!agreeIcon.isSelected()) {
			// Unlike the two checks above, this toast does not check activity for null.
			ViewUtils.shakeView(agreementArticleText);
			activity.showToast(R.string.ui_setpwd_service_tips);
		} else {
			ViewUtils.hideSoftKeyboard(getActivity());
			progressDialog.setMessage(getString(R.string.ui_login_doing));
			progressDialog.show();
			Bundle params = userSession.buildRequestParams();
			params.putString("username", phone);
			// passtype "0" sends the field as "password", "1" sends it as "vcode"; any other
			// loginMode sends neither.
			switch (loginMode) {
			case "normal": {
				params.putString("passtype", "0");
				params.putString("password", password);
			}
				break;
			case "dynamic": {
				params.putString("passtype", "1");
				params.putString("vcode", password);
			}
				break;
			default:
				break;
			}
			api.invoke("common.login", params, this);
		}
	}

	/**
	 * Accepts exactly 11 digits starting with 1: "13800000000" passes, while "23800000000" and the
	 * 10-digit "1380000000" fail.
	 */
	private boolean isValidPhone(String phone) {
		Pattern pattern = Pattern.compile("^(1)\\d{10}$");
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}

}
