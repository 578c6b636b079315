/*
 * Shows the wallet screen with two tabs. The left tab holds a RechargeableListFragment and the
 * right tab a ValidBrandsListFragment, each added into its own container inside infoView.
 * selectTab switches which container and tab header is highlighted and visible, and a nums
 * argument of 1 opens the right tab first. The title bar's right button opens member coupons once
 * the user is logged in. Without a token it records the requested action in pendingType and
 * launches login, and onResume replays that action when the static needRefresh flag is true.
 */
package com.syvenex.Coupon;

import android.content.Context;
import android.graphics.Color;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.common.PageLayout;
import com.ralririo.ui.login.LoginActivity;
import com.ralririo.ui.main.MainActivity;
import com.syvenex.common.CommFragmentActivityOld;
import com.fenvatix.app.baseFragment.MyFragment;

/**
 * 我的代金券界面包括品牌券和储值类券
 */

public class CouponFragment extends MyFragment {
	public final String TAG = "com.syvenex.Coupon.CouponFragment";
	private PageLayout pageView;
	private View infoView;
	private int nums;
	private MyFragmentActivity activity;
	/**
	 * Empty means nothing is pending; it is set only by requireLogin.
	 */
	private String pendingType = "";
	/**
	 * Static, so it is shared by every instance; it is reset in onCreate and after being handled
	 * in onResume.
	 */
	public static boolean needRefresh;

	public static CouponFragment newInstance(int nums) {
		CouponFragment fragment = new CouponFragment();
		Bundle bun = new Bundle();
		bun.putInt("nums", nums);
		fragment.setArguments(bun);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MyFragmentActivity) getActivity();
		needRefresh = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		pageView = PageLayout.create(activity, inflater, container);
		ViewGroup group = pageView.getContentContainer();
		infoView = inflater.inflate(R.layout.coupon_info_fragment, group, false);
		group.addView(infoView);
		Bundle bun = getArguments();
		// Without arguments nums stays 0, which selects the left tab.
		if (bun == null) {
			return pageView.getRootView();
		}
		nums = bun.getInt("nums");
		return pageView.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pageView.showBackButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		pageView.setTitle(R.string.ui_mine_store);
		pageView.setRightButton(R.string.member_coupons, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (requireLogin("我的钱包")) {
					CommFragmentActivityOld.startMemberCoupons((Context) activity, 0);
				}
			}
		});

		final TextView fh20_rechoargeable_tab = (TextView) infoView.findViewById(R.id.fh20_rechoargeable_tab);
		final TextView fh20_brand_coupon_tab = (TextView) infoView.findViewById(R.id.fh20_brand_coupon_tab);
		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any view other than the rechargeable tab selects the right tab.
				if (v == fh20_rechoargeable_tab) {
					selectTab(true);
				} else {
					selectTab(false);
				}
			}
		};

		fh20_rechoargeable_tab.setOnClickListener(click);
		fh20_brand_coupon_tab.setOnClickListener(click);

		// 初始化显示的界面
		if (1 == nums) {
			selectTab(false);
		} else {
			selectTab(true);
		}

		// On recreation the fragment manager restores the fragments added before, so adding them
		// again would duplicate them; the tab is still reselected from nums above.
		if (savedInstanceState != null) return;
		android.support.v4.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
		// 显示储值类抵扣券
		MyFragment Fragment = RechargeableListFragment.newInstance("3", null, null);
		ft.add(R.id.fh20_rechoargeable_group, Fragment);
		// 显示品牌券
		MyFragment fragment2 = ValidBrandsListFragment.initGridView();
		ft.add(R.id.fh20_brand_coupon_group, fragment2);
		ft.commit();
	}

	/***
	 * 选择tab显示界面
	 * 
	 * @param left
	 *            true表示显示左边界面，反之显示右边界面
	 */
	private void selectTab(boolean left) {
		TextView fh20_rechoargeable_tab = (TextView) infoView.findViewById(R.id.fh20_rechoargeable_tab);
		TextView fh20_brand_coupon_tab = (TextView) infoView.findViewById(R.id.fh20_brand_coupon_tab);
		View fh20_rechoargeable_group = infoView.findViewById(R.id.fh20_rechoargeable_group);
		View fh20_brand_coupon_group = infoView.findViewById(R.id.fh20_brand_coupon_group);

		// Both tabs are reset first and then one is highlighted, so exactly one container is
		// visible after each call.
		fh20_rechoargeable_tab.setBackgroundDrawable(null);
		fh20_brand_coupon_tab.setBackgroundDrawable(null);
		fh20_rechoargeable_tab.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_default));
		fh20_brand_coupon_tab.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_default));
		fh20_rechoargeable_group.setVisibility(View.GONE);
		fh20_brand_coupon_group.setVisibility(View.GONE);

		if (left) {
			fh20_rechoargeable_tab.setBackgroundColor(Color.WHITE);
			fh20_rechoargeable_tab.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_selected));
			fh20_rechoargeable_group.setVisibility(View.VISIBLE);
		} else {
			fh20_brand_coupon_tab.setBackgroundColor(Color.WHITE);
			fh20_brand_coupon_tab.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_selected));
			fh20_brand_coupon_group.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onReleaseSource() {

	}

	/**
	 * 验证是否登录
	 * 
	 */
	private boolean requireLogin(String type) {
		String token = AppPrefs.getInstance(getActivity()).getToken();
		if (TextUtils.isEmpty(token)) {
			// Sets MainActivity.sMineSet to "2" before login is launched.
			MainActivity.sMineSet = "2";
			LoginActivity.launchLogin(getActivity());
			pendingType = type;
			return false;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needRefresh) {
			// Only the "我的钱包" entry maps to an action; any other pendingType just clears the flag.
			switch (pendingType) {
			case "我的钱包":
				CommFragmentActivityOld.startMemberCoupons((Context) activity, 0);
				break;
			default:
				break;
			}
			needRefresh = false;
		}
	}
}
