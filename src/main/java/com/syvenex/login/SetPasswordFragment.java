/*
 * Password screen with two modes chosen by resetPassword. In set mode it shows a service-agreement
 * checkbox, requires it to be ticked, and passes the phone, password and code to LoginActivity's
 * user-info screen without calling the server. In reset mode it hides the agreement, relabels the
 * inputs, and calls "common.reset_password" directly, finishing the activity on success. The phone
 * and code arrive through the arguments, which LoginActivity fills from Intent extras.
 */
package com.syvenex.login;

import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.privino.cake.AppPrefs;
import com.privino.cake.DeviceInfo;
import com.privino.cake.R;
import com.syvenex.common.PageLayout;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.common.CommWebFragment;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.net.request.DataManager;
import com.fenvatix.util.dialog.OrderDateUtils;
import com.fenvatix.util.CommonUtils;

import org.json.JSONObject;

public class SetPasswordFragment extends MyFragment {

	private MyFragmentActivity activity;
	public final String fragmentTag = "com.syvenex.login.SetPasswordFragment";
	private PageLayout page;
	private View rootView;
	private String phoneName;
	private String vcode;
	private boolean resetPassword;
	private OrderDateUtils loadingDialog;
	private DataManager request;

	/**
	 * The keys "phonename", "vcode" and "resetPassWord", including that casing, must match the
	 * reads in onCreate.
	 */
	public static SetPasswordFragment newInstance(String phonename,String vcode,boolean resetPassWord) {
		SetPasswordFragment fragment = new SetPasswordFragment();
		Bundle bun = new Bundle();
		bun.putString("phonename", phonename);
		bun.putString("vcode", vcode);
		bun.putBoolean("resetPassWord", resetPassWord);
		fragment.setArguments(bun);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		request = new DataManager(activity);
		// The loading dialog is created once per fragment. The handler dismisses it.
		loadingDialog = OrderDateUtils.create(activity);
		Bundle bun = getArguments();
		// Without arguments, phoneName and vcode stay null and the screen runs in set mode.
		if (null != bun) {
			phoneName = bun.getString("phonename");
			vcode = bun.getString("vcode");
			resetPassword = bun.getBoolean("resetPassWord");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		page = PageLayout.create(activity, inflater, container);
		rootView = inflater.inflate(R.layout.fh20_confirmpassword_page,
				page.getContentContainer(), false);
		page.setContentView(rootView);
		return page.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		page.setTitle(resetPassword ? R.string.user_resetpasswordtitle
				: R.string.user_setpasswordtitle);
		page.showBackButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}

		});
		final View agreementGroup = rootView
				.findViewById(R.id.agree_agreement_group);
		final EditText password = (EditText) rootView
				.findViewById(R.id.fh20_input_password);
		final EditText passwordConfirm = (EditText) rootView
				.findViewById(R.id.fh20_confirm_password);
		// In reset mode the agreement group is hidden, and submitPassword skips the agreement
		// check to match.
		if (resetPassword) {
			agreementGroup.setVisibility(View.GONE);
			password.setHint(R.string.user_inputnewpassword);
			passwordConfirm.setHint(R.string.user_confirmnewpassword);
		}
		final View comfirm = rootView.findViewById(R.id.comfirm);
		final View lookup_server_article = rootView
				.findViewById(R.id.lookup_server_article);
		final View agree_agreement = rootView
				.findViewById(R.id.agree_agreement);
		// The agreement starts accepted. Each tap toggles its selected state, which submitPassword
		// reads as the acceptance.
		agree_agreement.setSelected(true);

		OnClickListener click = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == comfirm) {
					submitPassword();
				} else if (v == lookup_server_article) {
					openServiceAgreement();
				} else if (v == agree_agreement) {
					agree_agreement.setSelected(!agree_agreement.isSelected());
				}
			}

		};
		comfirm.setOnClickListener(click);
		lookup_server_article.setOnClickListener(click);
		agree_agreement.setOnClickListener(click);

	}

	@Override
	public void onReleaseSource() {

	}

	/**
	 * Checks run in order: empty password, empty confirmation, mismatch, then mode. Both values
	 * are trimmed before comparing, so "abc" and "abc " count as equal. A mismatch shows a toast
	 * but shakes no view.
	 */
	private void submitPassword() {
		CommonUtils.hideSoftInput(activity);
		EditText password = (EditText) rootView
				.findViewById(R.id.fh20_input_password);
		String passwordStr = password.getText().toString().trim();
		EditText passwordConfirm = (EditText) rootView
				.findViewById(R.id.fh20_confirm_password);
		String passwordConfirmStr = passwordConfirm.getText().toString().trim();
		if (TextUtils.isEmpty(passwordStr)) {
			CommonUtils.shakeView(password);
			activity.showToast(R.string.user_inputpassword);
		} else if (TextUtils.isEmpty(passwordConfirmStr)) {
			CommonUtils.shakeView(passwordConfirm);
			activity.showToast(R.string.user_inputconfirmpassword);
		} else if (!TextUtils.equals(passwordStr, passwordConfirmStr)) {
			activity.showToast(R.string.user_awoke_password);
		} else if (!resetPassword) {
			View agree_agreement = rootView
					.findViewById(R.id.agree_agreement);
			if (!agree_agreement.isSelected()) {
				activity.showToast(R.string.user_argeearticle);
			} else {
				requestSetPassword();
			}
		} else {
			// The reset request starts from AppPrefs' common parameters and adds the phone as
			// "username", the new password, and the code from the arguments.
			Bundle b = AppPrefs.getInstance(activity).buildRequestParams();
			b.putString("username", phoneName);
			b.putString("password", passwordStr);
			b.putString("vcode", vcode);
			// On success it shows a toast and closes the activity. An API error shows
			// "code:message", an exception shows its message, and progress updates are ignored.
			ApiClient2.getInstance(activity).invoke("common.reset_password", b, new ApiInvokeListener() {
				@Override
				public void onComplete(String api, JSONObject result) {
					activity.showToast(R.string.ui_setpwd_reset_success);
					activity.finish();
				}

				@Override
				public void onApiError(String api, ApiError2 error) {
					activity.showToast(error.getCode() + ":" + error.getMessage());
				}

				@Override
				public void onException(String api, Exception e) {
					activity.showToast(e.getMessage());
				}

				@Override
				public void onProgressUpdate(String api, String field, int progress) {
				}
			});
		}

	}

	private void openServiceAgreement() {
	    // The URL is built from the API client's base URL, the "web" and "agreement" parts, and
	    // the common request parameters. It opens in a CommWebFragment hosted by
	    // CommFragmentActivity.
	    String url = DeviceInfo.buildPageUrl(ApiClient2.getInstance(getActivity()).getEnv().getBaseUrl(), "web", "agreement", AppPrefs.getInstance(getActivity()).buildRequestParams());
	    CommFragmentActivity.start(getActivity(), CommWebFragment.newInstance(url, getString(R.string.ui_h5_title_service), "ServiceAgreement", false));
	}

	/**
	 * Re-reads the password field and trims it the same way submitPassword did, then hands phone,
	 * password and code on to the user-info screen.
	 */
	private void requestSetPassword() {
		EditText password = (EditText) rootView
				.findViewById(R.id.fh20_input_password);
		String passwordStr = password.getText().toString().trim();

		LoginActivity.startWithUserInfo(activity, phoneName, passwordStr,vcode);
	}
	
	/**
	 * Dismisses the loading dialog for every message before looking at arg2. Code 998 closes the
	 * activity, and 999 shows the response text.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	loadingDialog.dismiss();
            BaseNetRequest.NetResponse response = (BaseNetRequest.NetResponse) msg.obj;
            switch (msg.arg2) {
                case 998:
                	
                	activity.finish();
                    break;
                case 999:
                	
                	activity.showToast((String)response.data);
                    break;
                default:
                    break;
            }
        }
    };
}
