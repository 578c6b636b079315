/*
 * Final registration step: collects a nickname, a gender and a birthday. Click handlers and a
 * birthday picker popup store gender and birthday in fields. submitUserInfo requires a nickname
 * and a picked birthday, then shows the loading dialog. username and password come in through the
 * arguments and are written to AppPrefs only when the handler receives arg2 998.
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
import android.widget.TextView;

import com.c.a.popup.SelectBirthdayPopup;
import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.common.PageLayout;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.net.request.DataManager;
import com.fenvatix.util.dialog.OrderDateUtils;
import com.fenvatix.util.CommonUtils;

public class UserInfoCompleteFragment extends MyFragment {

	private MyFragmentActivity activity;
	public final String fragmentTag = "com.syvenex.login.UserInfoCompleteFragment";
	private PageLayout page;
	private View rootView;
	private String username;
	private String password;
	private String vcode;
	private OrderDateUtils loadingDialog;
	private DataManager request;
	/**
	 * "1" is male and "2" is female. The default matches the male option, which onActivityCreated
	 * marks selected at start.
	 */
	private String gender = "1";
	private String birthday;
	/**
	 * Starts true and is passed to the picker as its initial calendar setting. Each selection
	 * replaces it, with a calendarsType of 0 setting it to true.
	 */
	private boolean lunarCalendar = true;

	public static UserInfoCompleteFragment newInstance(String username,String password,String vcode) {
		UserInfoCompleteFragment fragment = new UserInfoCompleteFragment();
		Bundle bun = new Bundle();
		bun.putString("username", username);
		bun.putString("password", password);
		bun.putString("vcode", vcode);
		fragment.setArguments(bun);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		request = new DataManager(activity);
		loadingDialog = OrderDateUtils.create(activity);
		Bundle bun = getArguments();
		if (null != bun) {
			username = bun.getString("username");
			password = bun.getString("password");
			vcode = bun.getString("vcode");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		page = PageLayout.create(activity, inflater, container);
		rootView = inflater.inflate(R.layout.fh20_usercomplete_page,
				page.getContentContainer(), false);
		page.setContentView(rootView);
		return page.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		page.setTitle(R.string.user_setbirsthdytitle);
		page.showBackButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}

		});

		final View comfirm = rootView.findViewById(R.id.confirmbutton);
		final View choose_malesex = rootView.findViewById(R.id.choose_malesex);
		final TextView choose_male_text = (TextView)choose_malesex.findViewById(R.id.choose_male_text);
		// The selected option's label is white and the other uses fh_999999_color. Both gender
		// branches below keep to that pairing.
		choose_male_text.setTextColor(0xFFFFFFFF);
		choose_malesex.setSelected(true);
		final View choose_femalesex = rootView.findViewById(R.id.choose_femalesex);
		final TextView choose_female_text = (TextView)choose_femalesex.findViewById(R.id.choose_female_text);
		final View choose_birthdy = rootView.findViewById(R.id.choose_birthdy);

		OnClickListener click = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == comfirm) {
					submitUserInfo();
				} else if (v == choose_malesex) {
					gender = "1";
					choose_malesex.setSelected(true);
					choose_femalesex.setSelected(false);
					choose_male_text.setTextColor(0xFFFFFFFF);
					choose_female_text.setTextColor(activity.getResources().getColor(R.color.fh_999999_color));
				} else if (v == choose_femalesex) {
					gender = "2";
					choose_malesex.setSelected(false);
					choose_femalesex.setSelected(true);
					choose_female_text.setTextColor(0xFFFFFFFF);
					choose_male_text.setTextColor(activity.getResources().getColor(R.color.fh_999999_color));
				} else if (v == choose_birthdy) {
					// The current birthday (null before the first pick) and the calendar choice
					// are passed back into the popup.
					SelectBirthdayPopup.show(activity, new SelectBirthdayPopup.OnBirthdaySelectListener() {

						@Override
						public void onBirthdaySelected(int birth_year,
								int birth_month, int birth_day,
								int calendarsType, int leap) {
							lunarCalendar = calendarsType==0;
							// The date is built without zero padding, so year 1990, month 3, day 7
							// gives "1990-3-7". The leap argument is not used.
							birthday = birth_year + "-" + birth_month + "-"
									+ birth_day;
							TextView birth = (TextView)rootView.findViewById(R.id.birthdy_text);
							birth.setText(birthday);
						}
					}, birthday, true, lunarCalendar);
				}
			}

		};
		comfirm.setOnClickListener(click);
		choose_malesex.setOnClickListener(click);
		choose_femalesex.setOnClickListener(click);
		choose_birthdy.setOnClickListener(click);
	}

	@Override
	public void onReleaseSource() {

	}

	/**
	 * The nickname is trimmed before the empty check. birthday stays null until the picker reports
	 * a date, so the birthday text view shakes until one is chosen.
	 */
	private void submitUserInfo() {
		CommonUtils.hideSoftInput(activity);
		EditText fh20_input_nike = (EditText) rootView
				.findViewById(R.id.fh20_input_nike);
		String fh20_input_nikeStr = fh20_input_nike.getText().toString().trim();
		if (TextUtils.isEmpty(fh20_input_nikeStr)) {
			CommonUtils.shakeView(fh20_input_nike);
			activity.showToast(R.string.phone_nikename_hint);
		} else if (TextUtils.isEmpty(birthday)) {
			CommonUtils.shakeView(rootView.findViewById(R.id.birthdy_text));
			activity.showToast(R.string.choose_birthdy_hint);
		} else {
			loadingDialog.show(new Runnable() {
				@Override
				public void run() {
				}
			}, null);
		}

	}
	
	private Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	// The dialog is dismissed for every message. Code 998 saves the credentials that came in
	// through the arguments and closes the activity, and 999 shows the response text.
	loadingDialog.dismiss();
	BaseNetRequest.NetResponse response = (BaseNetRequest.NetResponse) msg.obj;
	switch (msg.arg2) {
	case 998:
		AppPrefs.getInstance(activity).setUserName(username);
		AppPrefs.getInstance(activity).setPassword(password);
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
