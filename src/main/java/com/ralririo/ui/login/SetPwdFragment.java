/*
 * Collects a verification code and, when needed, a new password with its confirmation for one
 * phone number, then runs a two-step server exchange. First `submit` sends `common.check_vcode`;
 * when that reply is valid, `onComplete` sends one of three follow-up calls, picked by
 * `actionType`. `newInstance` packs phone, action type and the need-password flag into arguments
 * that `onCreate` reads back. Every reply returns through `onComplete`, `onException` or
 * `onApiError`, keyed by API name. These callbacks share one progress dialog and, on success,
 * write session data to `AppPrefs` and close the screen. A `Handler` countdown keeps the
 * resend-code button disabled while it runs.
 */
package com.ralririo.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.privino.cake.AppPrefs;
import com.privino.cake.DeviceInfo;
import com.privino.cake.R;
import com.privino.cake.ViewUtils;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPwdFragment extends BaseFragment implements
		View.OnClickListener, ApiInvokeListener {
	private static final String TAG = SetPwdFragment.class.getSimpleName();
	private BaseActivity activity;
	private ApiClient2 apiService;
	private AppPrefs userSession;

	private CommonPageView pageLayout;
	private View rootView;
	private EditText passwordInput;
	private EditText confirmInput;
	private EditText vcodeInput;
	private TextView tipsText;
	private TextView vcodeText;
	private TextView serviceArticleText;
	private TextView doneText;

	private ImageView agreeIcon;
	private View serviceGroup;
	private View vcodeLayout;
	private View doneLayout;

	private ProgressDialog progressDialog;

	private String phone;
	private String password;
	private String confirmPassword;
	private String vcode;
	private int actionType;
	private boolean needPassword=true;
	/**
	 * Seconds left before a new code may be requested; reset to 60 each time it reaches zero.
	 */
	private int countdown=60;
	@SuppressLint("HandlerLeak")
	private Handler timerHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1010:
				if(countdown>0){
					// `getString` needs an attached fragment, so a detached fragment stops the
					// loop instead of ticking on.
					if(!isAdded()){
						if(timerHandler.hasMessages(1010)){
							timerHandler.removeMessages(1010);
						}
						return;
					}
					// Post-decrement shows the current value and then lowers it: starting at 60
					// the label reads 60, 59 … 1, and the tick after 1 finds 0 and takes the else
					// branch.
					String time=getString(R.string.ui_setpwd_vcode_again_t, countdown--);
					vcodeText.setText(time);
					timerHandler.sendEmptyMessageDelayed(1010,1000);
				}else{
					vcodeText.setText(R.string.ui_setpwd_vcode_again);
					countdown=60;
					// Restores the button that `onCreateView` and the `common.get_vcode` reply
					// disabled and greyed.
					vcodeLayout.setClickable(true);
					vcodeLayout.setBackgroundResource(R.drawable.cake_bg_angle_03_red_f35255);
				}
				break;
			}
		}
	};

	public static SetPwdFragment newInstance(String phone, int actionType,
			boolean needPwd) {
		SetPwdFragment fragment = new SetPwdFragment();
		Bundle param = new Bundle();
		param.putString("phone", phone);
		param.putInt("action_type", actionType);
		param.putBoolean("need_pwd", needPwd);
		fragment.setArguments(param);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof BaseActivity) {
			this.activity = (BaseActivity) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		apiService = ApiClient2.getInstance(getActivity());
		userSession = AppPrefs.getInstance(getActivity());
		phone = getArguments().getString("phone");
		actionType = getArguments().getInt("action_type");
		// The flag is only read for 8803; every other type keeps the default true, so password
		// fields are always validated and sent.
		if (actionType == 8803) {
			needPassword = getArguments().getBoolean("need_pwd");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		pageLayout = CommonPageView.create(getActivity(), inflater, container);
		pageLayout.setContentLayout(R.layout.fragment_set_password);
		pageLayout.setBackClickListener(this);
		rootView = pageLayout.getContentView();
		// Chooses the title by action type; an unknown type leaves the default title.
		switch (actionType) {
		case 8801:
			pageLayout.setTitleRes(R.string.ui_setpwd_title);
			break;
		case 8802:
			pageLayout.setTitleRes(R.string.ui_setpwd_title_r);
			break;
		case 8803:
			pageLayout.setTitleRes(R.string.ui_setpwd_title_b);
			break;
		}
		passwordInput = (EditText) rootView
				.findViewById(R.id.et_set_pwd_password);
		confirmInput = (EditText) rootView
				.findViewById(R.id.et_set_pwd_confirm);
		vcodeInput = (EditText) rootView.findViewById(R.id.et_set_pwd_vcode);

		vcodeLayout = rootView.findViewById(R.id.lay_set_pwd_vcode);
		doneLayout = rootView.findViewById(R.id.lay_set_pwd_done);
		serviceGroup = rootView.findViewById(R.id.lay_set_pwd_service_group);

		tipsText = (TextView) rootView.findViewById(R.id.tv_set_pwd_tips);
		vcodeText = (TextView) rootView.findViewById(R.id.tv_set_pwd_vcode);
		doneText = (TextView) rootView.findViewById(R.id.tv_set_pwd_done);
		serviceArticleText = (TextView) serviceGroup
				.findViewById(R.id.tv_set_pwd_service_article);

		agreeIcon = (ImageView) serviceGroup
				.findViewById(R.id.iv_set_pwd_agree);

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);

		// Per-type layout: 8801 shows an extra tip, 8802 swaps hints and hides the agreement
		// group, and 8803 without a password hides the whole password input group.
		switch (actionType) {
		case 8801:
			rootView.findViewById(R.id.tv_set_pwd_reg_tips).setVisibility(
					View.VISIBLE);
			break;
		case 8802:
			passwordInput.setHint(R.string.ui_setpwd_password_new_hint);
			confirmInput.setHint(R.string.ui_setpwd_confirm_new_hint);
			serviceGroup.setVisibility(View.GONE);
			doneText.setText(R.string.ui_setpwd_reset);
			break;
		case 8803:
			if (!needPassword) {
				rootView.findViewById(R.id.lay_set_pwd_input_group)
						.setVisibility(View.GONE);
			}
			doneText.setText(R.string.ui_setpwd_bind);
			break;
		}
		// The agreement starts ticked, so `submit` only blocks if the user unticks it.
		agreeIcon.setSelected(true);
		vcodeLayout.setOnClickListener(this);
		doneLayout.setOnClickListener(this);
		serviceArticleText.setOnClickListener(this);
		agreeIcon.setOnClickListener(this);
		tipsText.setText(getString(R.string.ui_setpwd_tips, phone));
		tipsText.setVisibility(View.VISIBLE);
		// start countdown
		timerHandler.sendEmptyMessage(1010);
		// The resend button stays disabled and grey until the handler reaches zero.
		vcodeLayout.setClickable(false);
		vcodeLayout.setBackgroundColor(Color.rgb(0xb1, 0xb1, 0xb1));
		return pageLayout.getRootView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_title_bar_back:
			finish();
			break;
		case R.id.iv_set_pwd_agree:
			agreeIcon.setSelected(!agreeIcon.isSelected());
			break;
		case R.id.tv_set_pwd_service_article:
			// The agreement page URL is built from the API base URL plus the session request
			// params.
			String url = DeviceInfo.buildPageUrl(apiService.getEnv().getBaseUrl(),
					"web",
					"agreement", userSession.buildRequestParams());
			CommFragmentActivity.start(
					getActivity(),
					CommWebFragment.newInstance(url,
							getString(R.string.ui_h5_title_service), "ServiceAgreement", false));
			break;
		case R.id.lay_set_pwd_vcode:
			requestVcode();
			break;
		case R.id.lay_set_pwd_done:
			submit();
			break;
		}
	}

	@Override
	public void onComplete(String api, JSONObject result) {
		// Closes the dialog for every reply, including a successful code check that goes on to
		// start a follow-up call.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		switch (api) {
		case "common.reg":
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			try {
				// A reply that fails to parse goes to `onException`, which shows the JSON error
				// toast and keeps the screen open.
				LoginUser user = LoginUser.parse(result);
				activity.showToast(R.string.ui_setpwd_reg_success);
				userSession.setToken(user.getToken());
				userSession.setUid(user.getId());
				userSession.setUserName(user.getUsername());
				// 保存登录密码明文
				userSession.setPassword(password);
				userSession.setLoginType(0);
				userSession.setVerifyActionType(1);
				userSession.setVerifyActionType(0);
				userSession.saveUserInfoTime();
				// Sends the device's JPush registration ID through `PushService` once the new
				// account has a session.
				String id=JPushInterface.getRegistrationID(getActivity());
				PushService.updatePushId(getActivity(), id);
				finish();
			} catch (JSONException e) {
				onException(api, e);
			}
			break;
		case "common.get_vcode":
			// A code was sent, so the button is disabled again and the countdown restarts from its
			// current value, normally 60.
			activity.showToast(R.string.ui_verify_sms_sent);
			vcodeLayout.setClickable(false);
			vcodeLayout.setBackgroundColor(Color.rgb(0xb1, 0xb1, 0xb1));
			timerHandler.sendEmptyMessage(1010);
			break;
		case "common.check_vcode":
			try {
				// Only `valid == 1` lets the flow continue; a reply without a `valid` key throws
				// `JSONException` and ends in `onException`.
				if (result.getInt("valid") != 1) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					activity.showToast(R.string.ui_setpwd_vcode_wrong);
					return;
				}
				// Each follow-up request starts from the session params and reuses the phone, code
				// and password captured by `submit`.
				Bundle b=userSession.buildRequestParams();
				switch (actionType) {
				case 8801:
					b.putString("username", phone);
					b.putString("password", password);
					b.putString("vcode", vcode);
					// Registration sends empty name and birth fields, with gender "0" and birthday
					// type "1".
					b.putString("name", "");
					b.putString("gender", "0");
					b.putString("birthday_type", "1");
					b.putString("birth_year", "");
					b.putString("birth_month", "");
					b.putString("birth_day", "");
					apiService.invoke("common.reg", b, this);
					break;
				case 8802:
					b.putString("username", phone);
					b.putString("password", password);
					b.putString("vcode", vcode);
					apiService.invoke("common.reset_password",b, this);
					break;
				case 8803:
					b.putString("phone", phone);
					b.putString("vcode", vcode);
					// The password is only sent when this bind flow collected one.
					if (needPassword) {
						b.putString("password", password);
					}
					apiService.invoke("member.user_bind", b, this);
					break;
				}
			} catch (JSONException e) {
				onException(api, e);
			}
			break;
		case "common.reset_password":
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			activity.showToast(R.string.ui_setpwd_reset_success);
			userSession.setVerifyActionType(2);
			userSession.setVerifyActionType(0);
			finish();
			break;
		case "member.user_bind":
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			activity.showToast(R.string.ui_setpwd_bind_success);
			userSession.setVerifyActionType(3);
			userSession.setVerifyActionType(0);
			try {
				LoginUser user = LoginUser.parse(result);
				userSession.setToken(user.getToken());
				userSession.setUid(user.getId());
				userSession.setUserName(user.getUsername());
				if (needPassword) {
					// The password is read back from the input field, not from the `password`
					// field set in `submit`.
					userSession.setPassword(passwordInput.getText().toString());
				}
				userSession.setWxBindStatus(user.getBindWeixin());
				userSession.setWbBindStatus(user.getBindWeibo());
				userSession.setQqBindStatus(user.getBindQq());
				userSession.saveUserInfoTime();
			} catch (JSONException e) {
				// 解析错误
			}
			finish();
			break;
		}
	}

	@Override
	public void onProgressUpdate(String API, String key, int percent) {
		// Nothing to do
	}

	@Override
	public void onException(String API, Exception e) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Only JSON and network exceptions show a toast; any other exception is only logged.
		if (e instanceof JSONException) {
			activity.showToast(R.string.ui_e_msg_json);
		} else if (e instanceof ApiNetException) {
			activity.showToast(e.getMessage());
		}
		Log.e(TAG, Log.getStackTraceString(e));
	}

	@Override
	public void onApiError(String API, ApiError2 error) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Shows the server error as "code:message", for example "1002:some text".
		activity.showToast(error.getCode() + ":" + error.getMessage());
	}

	/**
	 * Asks the server to text a code to the phone. The "type" value is "reg", "find" or "bind" for
	 * 8801, 8802 and 8803, and no type is sent for any other value.
	 */
	private void requestVcode() {
		progressDialog.setMessage(getString(R.string.ui_setpwd_sms_sending));
		progressDialog.show();
		Bundle b = userSession.buildRequestParams();
		b.putString("username", phone);
		switch (actionType) {
		case 8801:
			b.putString("type", "reg");
			break;
		case 8802:
			b.putString("type", "find");
			break;
		case 8803:
			b.putString("type", "bind");
			break;
		}
		apiService.invoke("common.get_vcode", b, this);
	}

	/**
	 * Checks the inputs in a fixed order: empty password, password format, empty confirmation,
	 * mismatch, empty code, then agreement for 8801 and 8803. The first failure shakes the field,
	 * shows a toast and sends nothing. Without a password only the code and agreement checks
	 * apply. The request sent here only verifies the code; the real action is sent from
	 * `onComplete`.
	 */
	private void submit() {
		vcode = vcodeInput.getText().toString();
		password = passwordInput.getText().toString();
		confirmPassword = confirmInput.getText().toString();
		// Check password
		if (needPassword && TextUtils.isEmpty(password)) {
			ViewUtils.shakeView(passwordInput);
			switch (actionType) {
			case 8801:
			case 8803:
				activity.showToast(R.string.ui_setpwd_password_hint);
				break;
			case 8802:
				activity.showToast(R.string.ui_setpwd_password_new_hint);
				break;
			}
			passwordInput.requestFocus();
		} else if (needPassword && !isValidPassword(password)) {
			ViewUtils.shakeView(passwordInput);
			activity.showToast(R.string.ui_setpwd_invalid);
			passwordInput.requestFocus();
		} else if (needPassword && TextUtils.isEmpty(confirmPassword)) {
			ViewUtils.shakeView(confirmInput);
			switch (actionType) {
			case 8801:
			case 8803:
				activity.showToast(R.string.ui_setpwd_confirm_hint);
				break;
			case 8802:
				activity.showToast(R.string.ui_setpwd_confirm_new_hint);
				break;
			}
			confirmInput.requestFocus();
		} else if (needPassword && !TextUtils.equals(password, confirmPassword)) {
			// On a mismatch both fields shake and focus returns to the first one.
			ViewUtils.shakeView(passwordInput);
			ViewUtils.shakeView(confirmInput);
			activity.showToast(R.string.ui_setpwd_inconsistent);
			passwordInput.requestFocus();
		} else if (TextUtils.isEmpty(vcode)) {
			ViewUtils.shakeView(vcodeInput);
			activity.showToast(R.string.ui_setpwd_vcode_hint);
			vcodeInput.requestFocus();
		} else {
			// Check service article
			switch (actionType) {
			case 8801:
			case 8803:
				if (!agreeIcon.isSelected()) {
					ViewUtils.shakeView(serviceArticleText);
					activity.showToast(R.string.ui_setpwd_service_tips);
					return;
				}
				break;
			}
			// The soft keyboard is hidden before the dialog so it does not cover the progress
			// message.
			ViewUtils.hideSoftKeyboard(getActivity());
			progressDialog
					.setMessage(getString(R.string.ui_common_submit_tips));
			progressDialog.show();
			Bundle b = userSession.buildRequestParams();
			b.putString("username", phone);
			b.putString("vcode", vcode);
			apiService.invoke("common.check_vcode", b, this);
		}
	}

	/**
	 * `matches` must cover the whole input, so only 6 to 20 ASCII letters or digits pass. For
	 * example, "abc123" passes, "abc12" is one character short and fails, and "abc 123" fails on
	 * the space.
	 */
	private boolean isValidPassword(String pwd) {
		Pattern p = Pattern.compile("^[A-Za-z0-9]{6,20}");
		Matcher m = p.matcher(pwd);
		return m.matches();
	}
}
