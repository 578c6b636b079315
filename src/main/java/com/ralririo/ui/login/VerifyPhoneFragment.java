/*
 * Collects a phone number plus an optional image captcha, asks the server to send an SMS code,
 * then opens LoginActivity's set-password screen. onCreate reads the action type and phone from
 * the arguments and requests common.get_reg_setting; that reply decides whether the captcha row is
 * shown and loaded through AsyncImageLoader. The get-SMS row, or the keyboard Done action on the
 * phone field, runs sendVcode, which checks the input and calls common.get_vcode. onComplete,
 * onException and onApiError each close the progress dialog that sendVcode opened. After an SMS is
 * sent, the fragment listens to AppPrefs and finishes when verify_action_type changes to 1, 2 or
 * 3.
 */
package com.ralririo.ui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.DeviceInfo;
import com.privino.cake.R;
import com.privino.cake.ViewUtils;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.common.CommonPageView;
import com.ralririo.utils.AsyncImageLoader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPhoneFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
		View.OnClickListener, TextView.OnEditorActionListener, ApiInvokeListener, AsyncImageLoader.OnImageLoadedListener {
	private final static String TAG = VerifyPhoneFragment.class.getSimpleName();

	private ApiClient2 apiClient;
	private AppPrefs baseParams;
	private AsyncImageLoader captchaLoader;
	private BaseActivity baseActivity;
	private CommonPageView layoutHelper;
	
	private View rootView;
	private EditText phoneEdit;
	private EditText codeEdit;
	private ImageView captchaImage;
	private ProgressBar captchaProgress;

	private View captchaLayout;
	private View getSmsLayout;
	
	private ProgressDialog progressDialog;
	
	private String phone;
	/**
	 * Set from the arguments in onCreate. The values 8801, 8802 and 8803 pick the register,
	 * find-password and bind-phone titles and tips, and the type value sent to common.get_vcode.
	 */
	private int actionType = 0;
	/**
	 * 是否需要注册
	 */
	private boolean needRegister = true;

	/**
	 * Used for the paths where the phone field starts empty. The caller's action type is stored as
	 * given.
	 */
	public static VerifyPhoneFragment newInstance(int actionType) {
		VerifyPhoneFragment fragment = new VerifyPhoneFragment();
		Bundle param = new Bundle();
		param.putInt("action_type", actionType);
		param.putString("phone", "");
		fragment.setArguments(param);
		return fragment;
	}
	
	/**
	 * Always uses action type 8803, and the given number is put into the phone field in
	 * onCreateView.
	 */
	public static VerifyPhoneFragment newInstance(String phone) {
		VerifyPhoneFragment fragment = new VerifyPhoneFragment();
		Bundle param = new Bundle();
		param.putInt("action_type", 8803);
		param.putString("phone", phone);
		fragment.setArguments(param);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// baseActivity stays null for any other host, and every toast in this class goes through
		// it.
		if (activity instanceof BaseActivity) {
			baseActivity = (BaseActivity) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		apiClient = ApiClient2.getInstance(getActivity());
		baseParams = AppPrefs.getInstance(getActivity());
		captchaLoader = AsyncImageLoader.getInstance(getActivity());
		
		actionType = getArguments().getInt("action_type");
		phone			= getArguments().getString("phone");
		
		// The reply arrives in onComplete under the name common.get_reg_setting.
		apiClient.invoke("common.get_reg_setting", baseParams.buildRequestParams(), this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		layoutHelper = CommonPageView.create(getActivity(), inflater, container);
		layoutHelper.setBackClickListener(this);
		layoutHelper.setContentLayout(R.layout.fragment_verify_phone);
		rootView = layoutHelper.getContentView();
		//titles
		switch (actionType) {
		// Any action type other than these three leaves the title unset.
		case 8801:
			layoutHelper.setTitleRes(R.string.ui_verify_title_register);
			break;
			
		case 8802:
			layoutHelper.setTitleRes(R.string.ui_verify_title_find_pwd);
			break;
			
		case 8803:
			layoutHelper.setTitleRes(R.string.ui_verify_title_bind_phone);
			break;
		}
		//init views
		phoneEdit							= (EditText)rootView.findViewById(R.id.et_verify_phone);
		codeEdit							= (EditText)rootView.findViewById(R.id.et_verify_icode);
		captchaImage						= (ImageView)rootView.findViewById(R.id.iv_verify_icode);
		captchaProgress						= (ProgressBar)rootView.findViewById(R.id.pb_verify_icode);
		captchaLayout						= rootView.findViewById(R.id.lay_verify_icode);
		getSmsLayout						= rootView.findViewById(R.id.lay_verify_get_sms);
		//progress
		progressDialog						= new ProgressDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);
		//listener
		phoneEdit.setOnEditorActionListener(this);
		codeEdit.setOnEditorActionListener(this);
		//default
		captchaLayout.setVisibility(View.GONE);
		// The captcha stays hidden until get_reg_setting reports needs_vimage = 1, or until a
		// network error shows the placeholder.
		captchaProgress.setVisibility(View.GONE);
		captchaImage.setVisibility(View.GONE);
		//action type
		switch (actionType) {
		case 8801:
			rootView.findViewById(R.id.tv_verify_reg_tips).setVisibility(View.VISIBLE);
			break;
			
		case 8802:
			rootView.findViewById(R.id.tv_verify_tips).setVisibility(View.GONE);
			break;
		}
		
		// phone is empty when the int-based factory is used, so only the bind-phone path fills the
		// field here.
		if (!TextUtils.isEmpty(phone)) {
			phoneEdit.setText(phone);
		}
		//listener
		captchaLayout.setOnClickListener(this);
		getSmsLayout.setOnClickListener(this);
		return layoutHelper.getRootView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_title_bar_back:
			finish();
			break;

		case R.id.lay_verify_icode:
			refreshCaptcha();
			break;

		case R.id.lay_verify_get_sms:
			sendVcode();
			break;
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		// Only Done on the phone field submits. Every other action, including any from the code
		// field, returns false so the editor does its default handling.
		case R.id.et_verify_phone:
			switch (actionId) {
			case EditorInfo.IME_ACTION_DONE:
				sendVcode();
				return true;
			}
			break;

		}
		return false;
	}
	
	@Override
	public void onComplete(String api, JSONObject result) {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		
		boolean isExist = true;
		switch (api) {
		case "common.get_reg_setting":
			try {
				// If the needs_vimage key is missing, a JSONException is thrown and sent to
				// onException. Any value other than 1 keeps the captcha hidden.
				if (result.getInt("needs_vimage") == 1) {
					captchaLayout.setVisibility(View.VISIBLE);
					captchaProgress.setVisibility(View.VISIBLE);
					String iCodeUrl = buildCaptchaUrl();
					captchaLoader.loadImage(iCodeUrl, this);
				}
			} catch (JSONException e) {
				onException(api, e);
			}
			break;

		case "common.get_vcode":
			try {
				// A user_exists value of 1 means the account exists; any other number counts as
				// absent.
				if (result.getInt("user_exists") == 1) {
					isExist = true;
				}else
					isExist = false;
				//action type
				switch (actionType) {
				// Register stops when the number is already registered, and find-password stops
				// when it is not. In both cases the code field is cleared, a new captcha is
				// fetched and nothing is launched.
				case 8801:
					if (isExist) {
						baseActivity.showToast(R.string.ui_verify_exist);
						codeEdit.setText("");
						refreshCaptcha();
						return;
					}
						
					break;

				case 8802:
					if (!isExist) {
						baseActivity.showToast(R.string.ui_verify_exist_not);
						codeEdit.setText("");
						refreshCaptcha();
						return;
					}
					break;
					
				// Bind-phone never stops here. It only records whether the set-password screen
				// must register the number: for example, user_exists 0 gives needRegister true.
				case 8803:
					if (isExist) {
						needRegister = false;
					}else
						needRegister = true;
					break;
				}
				
				// Reached by the three known types when they were not stopped above, and by any
				// other action type with no user check.
				baseActivity.showToast(R.string.ui_verify_sms_sent);
				codeEdit.setText("");
				refreshCaptcha();
				// Registered only at this point, so preference changes can close this fragment
				// only after an SMS was sent.
				baseParams.registerListener(this);
				
				// phone holds the value sendVcode read from the field, not the one from the
				// arguments.
				LoginActivity.launchSetPassword(getActivity(), phone, actionType, needRegister);
			} catch (JSONException e) {
				onException(api, e);
			}
			break;
		}
	}

	@Override
	public void onProgressUpdate(String api, String requestId, int percent) {
	}

	@Override
	public void onException(String api, Exception e) {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		if (e instanceof JSONException) {
			baseActivity.showToast(R.string.ui_e_msg_json);
		} else if (e instanceof ApiNetException) {
			// On a network failure, the captcha slot shows a local placeholder drawable and the
			// row becomes visible, so tapping it retries through refreshCaptcha. Exceptions of any
			// other type are only logged.
			baseActivity.showToast(e.getMessage());
			captchaLayout.setVisibility(View.VISIBLE);
			captchaProgress.setVisibility(View.GONE);
			captchaImage.setVisibility(View.VISIBLE);
			captchaImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			captchaImage.setImageResource(R.drawable.cake_img_verify_image);
		}
		Log.e(TAG, Log.getStackTraceString(e));
	}

	@Override
	public void onApiError(String api, ApiError2 error) {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		// Error 112 on common.get_vcode clears the code, shows the wrong-image-code message and
		// loads a new captcha. Every other error is shown as code:message.
		if (api.equals("common.get_vcode") && error.getCode() == 112) {
			codeEdit.setText("");
			baseActivity.showToast(R.string.ui_verify_icode_wrong);
			refreshCaptcha();
		} else {
			baseActivity.showToast(error.getCode() + ":" + error.getMessage());
		}
	}
	
	@Override
	public void onImageLoaded(String url, Bitmap bmp) {
		captchaProgress.setVisibility(View.GONE);
		captchaImage.setVisibility(View.VISIBLE);
		// FIT_XY stretches the bitmap over the slot, replacing the CENTER_INSIDE used for the
		// placeholder. The url is not checked, so any loaded image is shown.
		captchaImage.setScaleType(ImageView.ScaleType.FIT_XY);
		captchaImage.setImageBitmap(bmp);
	}
	
	@Override
	public void onDestroy() {
		// Unregistering here covers the case where no preference change arrived before the
		// fragment is destroyed.
		baseParams.unregisterListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		switch (key) {
		case "verify_action_type":
			// This local value hides the actionType field. The values 1, 2 and 3 each unregister
			// and finish; any other value leaves the fragment open and still listening.
			int actionType = sharedPreferences.getInt(key, 0);
			switch (actionType) {
			case 1:
				baseParams.unregisterListener(this);
				finish();
				break;
				
			case 2:
				baseParams.unregisterListener(this);
				finish();
				break;
				
			case 3:
				baseParams.unregisterListener(this);
				finish();
				break;
				
			}
			break;
		}
	}
	
	/**
	 * 发送验证码
	 */
	private void sendVcode() {
		// The field value is stored in phone before any check, and onComplete later passes it to
		// the set-password screen.
		phone = phoneEdit.getText().toString();
		String code = codeEdit.getText().toString();
		
		// The checks run in this order: empty phone, invalid phone, empty code. The first failure
		// shakes and focuses that field and shows a hint, and no request is sent.
		if (TextUtils.isEmpty(phone)) {
			ViewUtils.shakeView(phoneEdit);
			baseActivity.showToast(R.string.ui_verify_phone_hint);
			phoneEdit.requestFocus();
		}else if (!isValidPhone(phone)) {
			ViewUtils.shakeView(phoneEdit);
			baseActivity.showToast(R.string.ui_verify_phone_tips);
			phoneEdit.requestFocus();
		} else if (TextUtils.isEmpty(code)) {
			ViewUtils.shakeView(codeEdit);
			baseActivity.showToast(R.string.ui_verify_icode_hint);
			codeEdit.requestFocus();
		}else {
			ViewUtils.hideSoftKeyboard(getActivity());
			
			progressDialog.setMessage(getString(R.string.ui_verify_sms_sending));
			progressDialog.show();
			
			Bundle params = baseParams.buildRequestParams();
			params.putString("username", phone);
			params.putString("image_code", code);
			
			// Any other action type sends the request without a type value.
			switch (actionType) {
			case 8801:
				params.putString("type", "reg");
				break;
				
			case 8802:
				params.putString("type", "find");
				break;
				
			case 8803:
				params.putString("type", "bind");
				break;
			}
			
			apiClient.invoke("common.get_vcode", params, this);
		}
	}
	
	/**
	 * 下载验证码
	 */
	private void refreshCaptcha() {
		// The spinner shows and the image hides until onImageLoaded reverses both.
		captchaProgress.setVisibility(View.VISIBLE);
		captchaImage.setVisibility(View.GONE);
		captchaLoader.loadImage(buildCaptchaUrl(), this);
	}
	
	/**
	 * 验证手机号码是否合法
	 */
	private boolean isValidPhone(String phone) {
		// Matches exactly 11 digits that start with 1: "12345678901" matches, while "1234567890"
		// (10 digits) and "22345678901" fail.
		Pattern p = Pattern.compile("^(1)\\d{10}$");
		Matcher m = p.matcher(phone);
		return m.matches();
	}
	
	/**
	 * 组装验证码下载Url
	 */
	private String buildCaptchaUrl() {
		Bundle params = baseParams.buildRequestParams();
		// Adding the current time in milliseconds as t makes each built URL differ, so every
		// refresh asks for a different address.
		params.putString("t", String.valueOf(System.currentTimeMillis()));
		return DeviceInfo.buildMapiUrl(apiClient.getEnv().getBaseUrl(), "common.get_vimage", params);
	}
}
