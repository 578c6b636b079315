/*
 * Shows the signed-in member's settings page. onResume requests "member.info" with this fragment
 * as the listener, and onComplete parses the reply into memberInfo and shows either the remote
 * photo or a default avatar chosen by gender. The profile row passes a snapshot of memberInfo to
 * the edit screen and does nothing until the first reply has arrived. The phone-binding row
 * registers the fragment as a preference listener before opening the bind flow. When
 * verify_action_type is written as 3, the listener is removed, the bound callback runs and the
 * host activity closes; onDestroy removes the listener in every other case.
 */
package com.syvenex.personal;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.common.CommFragmentActivityOld;
import com.syvenex.common.PageLayout;
import com.syvenex.main.CircleImageView;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.data.UserCenterInfo;
import com.ralririo.member.MemberInfoData;
import com.ralririo.ui.login.LoginActivity;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.common.launch.CommentLauncher;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalSettingFragment extends MyFragment implements OnSharedPreferenceChangeListener,
		ApiInvokeListener {

	private PageLayout layoutHelper;
	private View rootView;
	private MyFragmentActivity activity;
	private CircleImageView photoView;
	private ApiClient2 apiClient;
	private AppPrefs loginSession;
	/**
	 * Null until the first successful onComplete, which is what the profile click handler checks
	 * before building its snapshot.
	 */
	private UserCenterInfo memberInfo;

	public PersonalSettingFragment() {
		// Required empty public constructor
	}

	public static PersonalSettingFragment newInstance() {
		PersonalSettingFragment fragment = new PersonalSettingFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.apiClient = ApiClient2.getInstance(getActivity());
		this.loginSession = AppPrefs.getInstance(getActivity());
		// Captured here because onCreateView and the click handlers read it, so onCreate must run
		// before they do.
		activity = getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutHelper = PageLayout.create(activity, inflater, container);
		layoutHelper.setContentLayout(R.layout.thirdoneselfset_layout);
		rootView = layoutHelper.getContentView();
		photoView = (CircleImageView) rootView.findViewById(R.id.civ_per_set_photo);
		View oneseltset = rootView.findViewById(R.id.lay_per_set_click_personal);
		oneseltset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 资料尚未加载完成
				if (memberInfo == null) {
					return;
				}
				// Copies the current fields into a fresh object so the edit screen gets values,
				// not a live reference to memberInfo. Gender becomes text by concatenation, so 2
				// becomes "2".
				MemberInfoData data = new MemberInfoData();
				data.name = memberInfo.getName();
				data.gender = memberInfo.getGender() + "";
				data.photo_path = memberInfo.getPhotoPath();
				data.points = memberInfo.getPoints();
				data.birth_day = memberInfo.getBirthDay();
				data.birth_month = memberInfo.getBirthMonth();
				data.birth_year = memberInfo.getBirthYear();
				CommFragmentActivityOld.startUpdateUserInfo(activity, data, 0);
			}
		});

		View bindingphone = rootView.findViewById(R.id.bindingphone);
		bindingphone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Registers before launching the bind screen so the pref write made by that flow
				// reaches onSharedPreferenceChanged. The listener is removed when
				// verify_action_type becomes 3 or when this page is destroyed.
				loginSession.registerListener(PersonalSettingFragment.this);
				LoginActivity.launchBind(getActivity(), null);
			}
		});
		return layoutHelper.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		layoutHelper.setTitle(R.string.oneseltset_coupons);
		layoutHelper.showBackButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

	}

	@Override
	public void onReleaseSource() {
	}

	@Override
	public void onComplete(String api, JSONObject result) {
		try {
			// If parsing throws, the assignment is skipped, so memberInfo keeps its previous value
			// and the photo is left unchanged.
			memberInfo = UserCenterInfo.parse(result);
			if (TextUtils.isEmpty(memberInfo.getPhotoPath())) {
				// 网络图片地址为空，设置默认图片
				switch (memberInfo.getGender()) {
				case 0: // 未知
					photoView.setImageResource(R.drawable.cu_photo_default_unknown);
					break;
				case 1: // 男
					photoView.setImageResource(R.drawable.cu_photo_default_male);
					break;
				case 2: // 女
					photoView.setImageResource(R.drawable.cu_photo_default_female);
					break;

				// A gender outside 0 to 2 leaves whatever image the view already shows.
				default:
					break;
				}
			} else {
				// 加载网络图片
				ImageLoader.getInstance().displayImage(memberInfo.getPhotoPath(), photoView);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProgressUpdate(String api, String message, int progress) {
	}

	@Override
	public void onException(String api, Exception e) {
	}

	@Override
	public void onApiError(String api, ApiError2 error) {
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		switch (key) {
		case "verify_action_type":
			// Reads 0 when the key has no value, and 0 falls through without any action.
			int type = sharedPreferences.getInt(key, 0);
			switch (type) {
			// Only the value 3 acts; any other value keeps the listener registered so a later
			// write can still complete the flow.
			case 3:
				// Unregisters before finishing so further writes to the same key no longer reach
				// this instance.
				loginSession.unregisterListener(this);
				CommentLauncher.onPhoneBound(getActivity());
				activity.finish();
				break;
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the edit or bind screen fetches fresh data and
		// redraws the avatar.
		apiClient.invoke("member.info", loginSession.buildRequestParams(), this);
	}

	@Override
	public void onDestroy() {
		// Covers the case where the bind flow was opened but verify_action_type never reached 3.
		loginSession.unregisterListener(this);
		super.onDestroy();
	}
}
