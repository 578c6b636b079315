/*
 * Shows the personal-settings screen: the avatar, account-binding icons, and entries for profile
 * editing, account management, password change and logout. Each onResume fetches "member.info",
 * and onComplete caches the result in memberInfo and updates the avatar and icons. The profile
 * entry copies memberInfo into a MemberInfoData before opening the editor. Logout shows a progress
 * dialog, signs out of Tencent for login type 3, clears the session and calls "common.logout".
 * Every outcome of that call dismisses the dialog and closes the screen, except exceptions other
 * than ApiNetException.
 */
package com.syvenex.personal;

import android.app.ProgressDialog;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.privino.cake.AppPrefs;
import com.privino.cake.DeviceInfo;
import com.privino.cake.R;
import com.syvenex.common.CommFragmentActivityOld;
import com.syvenex.common.PageLayout;
import de.hdodenhof.circleimageview.CircleImageView;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.data.UserCenterInfo;
import com.ralririo.member.MemberInfoData;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.other.AccountsFragment;
import com.fenvatix.app.baseFragment.MyFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人设置
 * 
 */
public class PersonalSettingsFragment extends MyFragment implements View.OnClickListener, ApiInvokeListener
{
	private MyFragmentActivity activity;
	private ApiClient2 apiClient;
	private AppPrefs userSession;

	private PageLayout titleBar;
	private View contentView;
	private View logoutView;
	private ProgressDialog logoutDialog;
	private CircleImageView avatarView;
	/**
	 * This is null until "member.info" succeeds, and until then the profile entry only shows a
	 * network toast.
	 */
	private UserCenterInfo memberInfo;

	public static PersonalSettingsFragment newInstance()
	{
		PersonalSettingsFragment fragment = new PersonalSettingsFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		apiClient = ApiClient2.getInstance(getActivity());
		userSession = AppPrefs.getInstance(getActivity());
		activity = (MyFragmentActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		titleBar = PageLayout.create(activity, inflater, container);
		titleBar.setContentLayout(R.layout.fragment_personal_settings);
		contentView = titleBar.getContentView();

		// 初始化控件信息
		avatarView = (CircleImageView) contentView.findViewById(R.id.civ_per_set_photo);
		View oneseltset = contentView.findViewById(R.id.lay_per_set_click_personal);
		logoutView = contentView.findViewById(R.id.lay_per_set_logout);
		logoutView.setOnClickListener(this);
		oneseltset.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The name is copied only when it is non-null, so otherwise MemberInfoData keeps
				// its own default name.
				MemberInfoData data = new MemberInfoData();
				if (memberInfo != null)
				{
					if (memberInfo.getName() != null)
					{
						data.name = memberInfo.getName();
					}
					// The int gender becomes a string through concatenation, so gender 1 becomes
					// "1".
					data.gender = memberInfo.getGender() + "";
					data.photo_path = memberInfo.getPhotoPath();
					data.points = memberInfo.getPoints();
					data.birth_day = memberInfo.getBirthDay();
					data.birth_month = memberInfo.getBirthMonth();
					data.birth_year = memberInfo.getBirthYear();

					CommFragmentActivityOld.startUpdateUserInfo(activity, data, 0);
				}
				else
				{
					Toast.makeText(activity, "请检测网络是否连接正常", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 修改密码

		View alterpassword = contentView.findViewById(R.id.lay_per_set_click_repwd);
		// Login type 0 always shows the password row. Any other type shows it only when the stored
		// user name is a valid phone number. For example, type 3 with a non-phone name hides it.
		int loginType = AppPrefs.getInstance(getActivity()).getLoginType();

		if (-1 != loginType && loginType == 0)
		{
			alterpassword.setVisibility(View.VISIBLE);
		}
		else if (DeviceInfo.isValidPhone(AppPrefs.getInstance(getActivity()).getUserName()))
		{
			alterpassword.setVisibility(View.VISIBLE);
		}
		else
		{
			alterpassword.setVisibility(View.GONE);
		}
		// 账户管理
		View clickAccountManagement = contentView.findViewById(R.id.lay_per_set_click_accounts);

		alterpassword.setOnClickListener(this);
		clickAccountManagement.setOnClickListener(this);
		contentView.findViewById(R.id.lay_per_set_logout).setOnClickListener(this);
		// This replaces the inline listener set above, so taps on the profile row go to onClick,
		// which also logs an analytics event.
		oneseltset.setOnClickListener(this);

		return titleBar.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// 加载标题头
		titleBar.setTitle(R.string.oneseltset_coupons);
		titleBar.showBackButton(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.finish();
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The fetch runs on every resume, so returning from the profile editor refreshes the
		// avatar and icons.
		apiClient.invoke("member.info", userSession.buildRequestParams(), this);

	}

	@Override
	public void onReleaseSource()
	{
	}

	@Override
	public void onComplete(String api, JSONObject result)
	{
		switch (api)
		{
		case "common.logout":
			// logoutDialog is always set before "common.logout" is invoked, because only the
			// logout click sends that call and it creates the dialog first.
			if (logoutDialog.isShowing())
			{
				logoutDialog.dismiss();
			}
			activity.showToast(R.string.ui_mine_logout_success);
			finish();
			break;
		case "member.info":
			try
			{
				// When parsing throws JSONException, the catch below only logs it and memberInfo
				// keeps its previous value.
				memberInfo = UserCenterInfo.parse(result);
				if (TextUtils.isEmpty(memberInfo.getPhotoPath()))
				{
					// With no photo path, gender picks a default avatar: 1 is male, 2 is female
					// and 0 is unknown. Any other value leaves the current image.
					switch (memberInfo.getGender())
					{
					case 1:
						avatarView.setImageResource(R.drawable.cu_photo_default_male);
						break;
					case 2:
						avatarView.setImageResource(R.drawable.cu_photo_default_female);
						break;
					case 0:
						avatarView.setImageResource(R.drawable.cu_photo_default_unknown);
						break;
					}
				}
				else
				{
					ImageLoader.getInstance().displayImage(memberInfo.getPhotoPath(), avatarView);
				}

				View view = contentView.findViewById(R.id.lay_per_set_click_accounts);
				ImageView ivPh = (ImageView) view.findViewById(R.id.iv_per_set_icon_ph);
				ImageView ivWx = (ImageView) view.findViewById(R.id.iv_per_set_icon_wx);
				ImageView ivWb = (ImageView) view.findViewById(R.id.iv_per_set_icon_wb);
				ImageView ivQq = (ImageView) view.findViewById(R.id.iv_per_set_icon_qq);
				// The phone icon depends on the user name being a valid phone number. The other
				// three icons show only when their stored bind status equals 1.
				if (DeviceInfo.isValidPhone(userSession.getUserName()))
				{
					ivPh.setVisibility(View.VISIBLE);
				}
				else
				{
					ivPh.setVisibility(View.GONE);
				}

				if (1 == userSession.getWxBindStatus())
				{
					ivWx.setVisibility(View.VISIBLE);
				}
				else
				{
					ivWx.setVisibility(View.GONE);
				}

				if (1 == userSession.getWbBindStatus())
				{
					ivWb.setVisibility(View.VISIBLE);
				}
				else
				{
					ivWb.setVisibility(View.GONE);
				}

				if (1 == userSession.getQqBindStatus())
				{
					ivQq.setVisibility(View.VISIBLE);
				}
				else
				{
					ivQq.setVisibility(View.GONE);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onProgressUpdate(String api, String name, int progress)
	{
	}

	@Override
	public void onException(String api, Exception e)
	{
		// The null check is needed because a "member.info" failure can arrive before any logout
		// dialog exists.
		if (logoutDialog != null && logoutDialog.isShowing())
		{
			logoutDialog.dismiss();
		}
		if (e instanceof JSONException)
		{
			activity.showToast(R.string.ui_e_msg_json);
		}
		else if (e instanceof ApiNetException)
		{
			// Only a network failure of "common.logout" closes the screen, and the session was
			// already cleared before that call.
			activity.showToast("网络错误");
			switch (api)
			{
			case "common.logout":
				finish();
				break;

			default:
				break;
			}
		}
		// Every exception is logged, including ones that match neither branch above and so get no
		// toast.
		Log.e("com.fenvatix.app.baseFragment.MyFragment", Log.getStackTraceString(e));
	}

	@Override
	public void onApiError(String api, ApiError2 error)
	{
		switch (api)
		{
		case "common.logout":
			// The session was already cleared before the request, so the screen is still closed.
			if (logoutDialog != null && logoutDialog.isShowing())
			{
				logoutDialog.dismiss();
			}
			activity.showToast(error.getCode() + ":" + error.getMessage());
			finish();
			break;
		case "member.info":
			// For "member.info", codes 107 and 108 show the invalid-login message and empty the
			// stored token instead of showing the raw code and message.
			if (error.getCode() == 107 || error.getCode() == 108)
			{
				activity.showToast(R.string.ui_mine_login_info_invalid);
				userSession.setToken("");
				break;
			}
			// other codes are shown like any other error
		default:
			activity.showToast(error.getCode() + ":" + error.getMessage());
			break;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.lay_per_set_click_personal:
			MemberInfoData data = new MemberInfoData();
			if (memberInfo != null)
			{
				if (memberInfo.getName() != null)
				{
					data.name = memberInfo.getName();
				}
				data.gender = memberInfo.getGender() + "";
				data.photo_path = memberInfo.getPhotoPath();
				data.points = memberInfo.getPoints();
				data.birth_day = memberInfo.getBirthDay();
				data.birth_month = memberInfo.getBirthMonth();
				data.birth_year = memberInfo.getBirthYear();

				CommFragmentActivityOld.startUpdateUserInfo(activity, data, 0);
			}
			else
			{
				Toast.makeText(activity, "请检测网络是否连接正常", Toast.LENGTH_SHORT).show();
			}

			// The event is logged whether or not memberInfo was available.
			MobclickAgent.a(getActivity(), "click_personal_set_info");
			break;
		case R.id.lay_per_set_click_accounts:
			CommFragmentActivity.start(getActivity(), AccountsFragment.newInstance());
			break;
		case R.id.lay_per_set_click_repwd:
			CommFragmentActivityOld.startMyAlterPassword(getActivity());
			break;
		case R.id.lay_per_set_logout:
			// Touching outside the dialog cannot close it. onComplete, onException or onApiError dismisses it.
			logoutDialog = new ProgressDialog(getActivity());
			logoutDialog.setCanceledOnTouchOutside(false);
			logoutDialog.setMessage(getString(R.string.ui_mine_logout_tips));
			logoutDialog.show();
			// Login type 3 also signs out of the Tencent SDK before the server logout.
			switch (userSession.getLoginType())
			{
			case 3:
				// QQ应用的appid
				String qq_appid = "YOUR_QQ_APP_ID";
				// 得到Tencent的实例
				Tencent mTencent = Tencent.createInstance(qq_appid, this.getActivity());
				mTencent.logout(this.getActivity().getApplicationContext());
				break;
			}

			// The request params are built before the session is cleared, so common.logout
			// carries the token of the session it ends.
			Bundle logoutParams = userSession.buildRequestParams();
			userSession.clearSession();
			userSession.saveUserInfoTime();
			apiClient.invoke("common.logout", logoutParams, this);
			// This event is logged right after the request is sent, before its outcome is known.
			MobclickAgent.a(getActivity(), "click_personal_set_logout");
			break;
		}

	}
}
