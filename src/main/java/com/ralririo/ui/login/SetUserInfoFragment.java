/*
 * Lets a user give a name, gender and birthday and sends them to `member.update`; on success it
 * records the user-info save time and closes. The birthday fields are filled by the
 * `SelectBirthdayPopup` callback and sent as strings in the request. Prefilling from `userProfile`
 * runs only when that field is non-null.
 */
package com.ralririo.ui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.c.a.popup.SelectBirthdayPopup;
import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ViewUtils;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.data.LoginUser;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.common.CommonPageView;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUserInfoFragment extends BaseFragment implements
		View.OnClickListener, ApiInvokeListener {
	private static final String TAG = SetUserInfoFragment.class.getSimpleName();
	private BaseActivity activity;
	private ApiClient2 apiService;
	private AppPrefs userSession;
	/**
	 * Only read, as a null-checked source of initial birthday and gender values.
	 */
	private LoginUser userProfile;

	private CommonPageView pageLayout;
	private View rootView;
	private EditText nameInput;
	private TextView birthdayText;
	private ImageView maleIcon;
	private ImageView femaleIcon;
	private View nextLayout;
	private View doneLayout;
	private ProgressDialog progressDialog;

	private String birthdayType;
	private String birthYear;
	private String birthMonth;
	private String birthDay;
	private String birthday;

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
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		pageLayout = CommonPageView.create(getActivity(), inflater, container);
		pageLayout.setTitleRes(R.string.ui_setinfo_title);
		pageLayout.setBackClickListener(this);

		pageLayout.setContentLayout(R.layout.fragment_set_user_info);
		rootView = pageLayout.getContentView();

		nameInput = (EditText) rootView.findViewById(R.id.et_setinfo_name);
		birthdayText = (TextView) rootView.findViewById(R.id.tv_setinfo_birthday);

		maleIcon = (ImageView) rootView.findViewById(R.id.iv_setinfo_male);
		femaleIcon = (ImageView) rootView.findViewById(R.id.iv_setinfo_female);

		nextLayout = rootView.findViewById(R.id.lay_setinfo_next);
		doneLayout = rootView.findViewById(R.id.lay_setinfo_done);

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);

		// init data
		if (userProfile != null) {
			birthYear = userProfile.getBirthYear() + "";
			birthMonth = userProfile.getBirthMonth() + "";
			birthDay = userProfile.getBirthDay() + "";
			birthdayType = userProfile.getBirthdayType();
			// Joins the parts without zero padding, so 1990, 5, 3 gives "1990-5-3".
			birthday = birthYear + "-" + birthMonth + "-" + birthDay;
		}

		// The name and birthday label always start empty, so the user must pick a birthday in this
		// screen before submitting.
		nameInput.setText("");
		birthdayText.setText("");
		if (userProfile != null) {
			switch (userProfile.getGender()) {
			case 1:
				maleIcon.setSelected(true);
				break;
			case 2:
				femaleIcon.setSelected(true);
				break;
			}
		}

		birthdayText.setOnClickListener(this);
		maleIcon.setOnClickListener(this);
		femaleIcon.setOnClickListener(this);
		nextLayout.setOnClickListener(this);
		doneLayout.setOnClickListener(this);
		return pageLayout.getRootView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_title_bar_back:
			finish();
			break;
		case R.id.iv_setinfo_male:
			// The two gender icons act as a radio pair: selecting one clears the other, and
			// neither starts selected unless the profile sets it.
			if (femaleIcon.isSelected()) {
				femaleIcon.setSelected(false);
			}
			maleIcon.setSelected(true);
			break;
		case R.id.iv_setinfo_female:
			if (maleIcon.isSelected()) {
				maleIcon.setSelected(false);
			}
			femaleIcon.setSelected(true);
			break;
		case R.id.tv_setinfo_birthday:
			SelectBirthdayPopup.show(getActivity(),
					new SelectBirthdayPopup.OnBirthdaySelectListener() {

						@Override
						public void onBirthdaySelected(int year, int month,
								int day, int type, int style) {
							// Popup type 0 is sent as birthday type "1" and any other type as "2".
							birthdayType = type == 0 ? "1" : "2";
							birthYear = year + "";
							birthMonth = month + "";
							birthDay = day + "";
							birthday = year + "-" + month + "-" + day;
							birthdayText.setText(birthday);
						}
					}, birthday, true, true);
			break;
		case R.id.lay_setinfo_next:
			// Closes without saving anything.
			finish();
			break;
		case R.id.lay_setinfo_done:
			String name = nameInput.getText().toString();
			if (TextUtils.isEmpty(name)) {
				ViewUtils.shakeView(nameInput);
				activity.showToast(R.string.ui_setinfo_name_hint);
				break;
			}
			String gender;
			if (maleIcon.isSelected()) {
				gender = "1";
			} else if (femaleIcon.isSelected()) {
				gender = "2";
			} else {
				ViewUtils.shakeView(rootView
						.findViewById(R.id.lay_setinfo_gender_group));
				activity.showToast(R.string.ui_setinfo_gender_tips);
				return;
			}
			// The label is tested rather than the birthday fields; the label is only filled by the
			// popup callback, which also sets those fields.
			if (TextUtils.isEmpty(birthdayText.getText().toString())) {
				ViewUtils.shakeView(birthdayText);
				activity.showToast(R.string.ui_setinfo_birthday_hint);
			} else {
				Bundle b = userSession.buildRequestParams();
				b.putString("name", name);
				b.putString("gender", gender);
				b.putString("birthday_type", birthdayType + "");
				b.putString("birth_year", birthYear);
				b.putString("birth_month", birthMonth);
				b.putString("birth_day", birthDay);
				// The photo is always sent empty from this screen.
				b.putString("photo", "");
				progressDialog.setMessage(getString(R.string.ui_common_submit_tips));
				progressDialog.show();
				apiService.invoke("member.update", b, this);
			}
			break;
		}

	}

	@Override
	public void onComplete(String api, JSONObject result) {
		// The reply body is not read; any `member.update` success counts as saved.
		switch (api) {
		case "member.update":
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			userSession.saveUserInfoTime();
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
		// Only JSON and network exceptions show a toast; others are only logged.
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
		// Shows the server error as "code:message" and leaves the form open for another try.
		activity.showToast(error.getCode() + ":" + error.getMessage());
	}
}
