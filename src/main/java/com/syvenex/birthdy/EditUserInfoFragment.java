/*
 * Lets the user edit name, gender and birth date and sends them with member.update. onCreateView
 * builds the page through PageLayout, finds the inputs and fills them from the "memberInfo"
 * Parcelable when the arguments carry one. onActivityCreated then sets the title and a back button
 * that finishes the host activity. Clicks on the two gender views set the gender field and their
 * selected state. The save click checks the name and builds the request from AppPrefs' common
 * parameters plus the fields, and the ApiInvokeListener callbacks report the result as toasts.
 */
package com.syvenex.birthdy;

import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.member.MemberInfoData;
import com.fenvatix.app.baseFragment.MyFragment;

import org.json.JSONObject;

/**
 * Edits the profile shown in personal settings: name, gender and solar birthday, saved with
 * member.update. Opened with the current profile (Parcelable "memberInfo" in the bundle).
 */
public class EditUserInfoFragment extends MyFragment implements View.OnClickListener, ApiInvokeListener {
	private com.syvenex.common.PageLayout pageLayout;
	private MyFragmentActivity activity;
	private EditText nameInput, yearInput, monthInput, dayInput;
	private View maleView, femaleView;
	/** "1" male, "2" female, as member.update takes it. */
	private String gender = "";

	public static MyFragment newInstance(Bundle bun) {
		MyFragment f = new EditUserInfoFragment();
		f.setArguments(bun);
		return f;
	}

	@Override
	public void onReleaseSource() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because onCreateView, the click handler and every API callback pass it as
		// the context, so it has to be set before onCreateView runs.
		activity = (MyFragmentActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		pageLayout = com.syvenex.common.PageLayout.create(activity, inflater, container);
		pageLayout.setContentLayout(R.layout.edit_user_info_layout);
		View rootView = pageLayout.getContentView();
		nameInput = (EditText) rootView.findViewById(R.id.et_edit_info_name);
		maleView = rootView.findViewById(R.id.tv_edit_info_male);
		femaleView = rootView.findViewById(R.id.tv_edit_info_female);
		yearInput = (EditText) rootView.findViewById(R.id.et_edit_info_year);
		monthInput = (EditText) rootView.findViewById(R.id.et_edit_info_month);
		dayInput = (EditText) rootView.findViewById(R.id.et_edit_info_day);
		maleView.setOnClickListener(this);
		femaleView.setOnClickListener(this);
		rootView.findViewById(R.id.tv_edit_info_save).setOnClickListener(this);

		// With no arguments or no "memberInfo", the inputs stay empty and gender stays "", and
		// member.update then receives those values as they are.
		MemberInfoData info = getArguments() == null ? null : (MemberInfoData) getArguments().getParcelable("memberInfo");
		if (info != null) {
			nameInput.setText(info.name);
			yearInput.setText(info.birth_year);
			monthInput.setText(info.birth_month);
			dayInput.setText(info.birth_day);
			setGender(info.gender);
		}
		return pageLayout.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pageLayout.setTitle(R.string.ui_edit_info_title);
		pageLayout.showBackButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	/**
	 * Null becomes "", so neither view is selected; a value other than "1" or "2" also leaves both
	 * unselected, but it is still sent unchanged on save.
	 */
	private void setGender(String value) {
		gender = value == null ? "" : value;
		maleView.setSelected("1".equals(gender));
		femaleView.setSelected("2".equals(gender));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_edit_info_male) {
			setGender("1");
		} else if (id == R.id.tv_edit_info_female) {
			setGender("2");
		} else if (id == R.id.tv_edit_info_save) {
			// Only the name is checked. Year, month and day are sent as typed after trimming, even
			// when they are empty or are not numbers.
			String name = nameInput.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(activity, R.string.ui_setinfo_name_hint, Toast.LENGTH_SHORT).show();
				return;
			}
			Bundle params = AppPrefs.getInstance(activity).buildRequestParams();
			params.putString("name", name);
			params.putString("gender", gender);
			params.putString("birth_year", yearInput.getText().toString().trim());
			params.putString("birth_month", monthInput.getText().toString().trim());
			params.putString("birth_day", dayInput.getText().toString().trim());
			// This screen sends photo as an empty string, next to the other fields.
			params.putString("photo", "");
			ApiClient2.getInstance(activity).invoke("member.update", params, this);
		}
	}

	@Override
	public void onComplete(String api, JSONObject result) {
		Toast.makeText(activity, R.string.ui_edit_info_saved, Toast.LENGTH_SHORT).show();
		// The Mine tab and personal settings reload member.info when this time changes.
		AppPrefs.getInstance(activity).saveUserInfoTime();
		finish();
	}

	@Override
	public void onApiError(String api, ApiError2 error) {
		// Both failure callbacks only show a toast and leave the inputs as they are, so the user
		// can press save again; only onComplete closes the screen.
		Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(String api, Exception e) {
		Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onProgressUpdate(String api, String key, int percent) {
	}
}
