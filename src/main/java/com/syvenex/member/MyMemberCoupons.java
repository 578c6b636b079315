/*
 * Shows a member wallet screen with four tabs (balance, points, brands, coupons) under a title
 * bar, opening on the tab picked by the "type" argument. newInstance stores that type in the
 * arguments, onCreate reads it and caches the host activity, onCreateView builds the title-bar
 * layout and keeps its content view, and onActivityCreated sets the title and back button before
 * calling setupTabs. The content view must exist before setupTabs or showTab run, since both look
 * up their tabs and containers inside it. showTab resets all four tabs, adds each child fragment
 * to its container the first time that tab is shown, then highlights and reveals the chosen one.
 */
package com.syvenex.member;

import android.graphics.Color;
import android.mysupport.v4.app.MyFragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privino.cake.R;
import com.syvenex.common.PageLayout;
import com.fenvatix.app.baseFragment.MyFragment;
import com.umeng.analytics.MobclickAgent;

public class MyMemberCoupons extends MyFragment {

	public final String className = "com.syvenex.member.MyMemberCoupons";

	/**
	 * Cast from getActivity in onCreate, so the host must be a MyFragmentActivity. It supplies tab
	 * colours and is finished by the back button.
	 */
	private MyFragmentActivity activity;

	private PageLayout titleBar;
	private View contentView;
	/**
	 * Each child fragment stays null until its tab is first shown. A non-null value tells showTab
	 * the fragment is already in its container and must not be added again.
	 */
	MemberRemainingFragment remainingsFragment;
	FragmentTransaction remainingsTransaction;
	MemberPointsFragment jifensFragment;
	FragmentTransaction jifensTransaction;
	MemberBrandFragment brandsFragment;
	FragmentTransaction brandsTransaction;
	MemberCouponFragment activitysFragment;
	FragmentTransaction activitysTransaction;
	/**
	 * Defaults to 10, the balance tab, when no arguments are given.
	 */
	private int type = 10;

	public MyMemberCoupons() {
		super();
	}

	public static MyMemberCoupons newInstance(int type) {
		MyMemberCoupons fragment = new MyMemberCoupons();
		Bundle bun = new Bundle();
		bun.putInt("type", type);
		fragment.setArguments(bun);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the bundle lacks "type", getInt returns 0, which onActivityCreated turns back into
		// 10.
		Bundle bun = getArguments();
		activity = (MyFragmentActivity) getActivity();

		if (bun != null) {
			type = bun.getInt("type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		titleBar = PageLayout.create(activity, inflater, container);
		titleBar.getContentContainer();
		titleBar.setContentLayout(R.layout.my_member_coupon_fragment);

		contentView = titleBar.getContentView();
		return titleBar.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Maps 0 to the balance tab; without this step a missing type would fall through to the
		// coupons tab in setupTabs.
		if (type == 0)
			type = 10;
		titleBar.setTitle(R.string.member_coupons);
		titleBar.showBackButton(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the whole host activity rather than popping this fragment.
				activity.finish();
			}
		});

		setupTabs();
	}

	private void setupTabs() {
		final TextView member_remainings_text = (TextView) contentView.findViewById(R.id.member_remainings_text);
		final TextView member_jifens_text = (TextView) contentView.findViewById(R.id.member_jifens_text);
		final TextView member_brands_text = (TextView) contentView.findViewById(R.id.member_brands_text);
		final TextView member_activitys_text = (TextView) contentView.findViewById(R.id.member_activitys_text);

		// One listener serves all four tabs. Any view that is not one of the first three opens tab
		// 3. Analytics events are sent for the balance, brands and coupons tabs, and none for
		// points.
		OnClickListener click = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == member_remainings_text) {
					showTab(0);
					MobclickAgent.a(getActivity(), "click_wallet_balance");
				} else if (v == member_jifens_text) {
					showTab(1);
				} else if (v == member_brands_text) {
					showTab(2);
					MobclickAgent.a(getActivity(), "click_wallet_brand");
				} else {
					showTab(3);
					MobclickAgent.a(getActivity(), "click_wallet_coupon");
				}
			}
		};

		member_remainings_text.setOnClickListener(click);
		member_jifens_text.setOnClickListener(click);
		member_brands_text.setOnClickListener(click);
		member_activitys_text.setOnClickListener(click);

		// type 10: remainings, 20: brands, 40: points, anything else: coupons
		switch (type) {
		case 10:
			showTab(0);
			break;
		case 20:
			showTab(2);
			break;
		case 40:
			showTab(1);
			break;
		default:
			showTab(3);
			break;
		}
	}

	private void showTab(int position) {
		// The views are looked up again on each call rather than kept from setupTabs.
		TextView member_remainings_text = (TextView) contentView.findViewById(R.id.member_remainings_text);
		TextView member_jifens_text = (TextView) contentView.findViewById(R.id.member_jifens_text);
		TextView member_brands_text = (TextView) contentView.findViewById(R.id.member_brands_text);
		TextView member_activitys_text = (TextView) contentView.findViewById(R.id.member_activitys_text);

		View member_remainings_group = contentView.findViewById(R.id.member_remainings_group);
		View member_jifens_group = contentView.findViewById(R.id.member_jifens_group);
		View member_brands_group = contentView.findViewById(R.id.member_brands_group);
		View member_activitys_group = contentView.findViewById(R.id.member_activitys_group);

		// Every tab is reset to the unselected look first, so the tab selected before loses its
		// highlight.
		member_remainings_text.setBackgroundDrawable(null);
		member_jifens_text.setBackgroundDrawable(null);
		member_brands_text.setBackgroundDrawable(null);
		member_activitys_text.setBackgroundDrawable(null);

		member_remainings_text.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_default));
		member_jifens_text.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_default));
		member_brands_text.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_default));
		member_activitys_text.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_default));

		// Groups are only hidden, not removed, so fragments added earlier keep their state when
		// their tab comes back.
		member_remainings_group.setVisibility(View.GONE);
		member_jifens_group.setVisibility(View.GONE);
		member_brands_group.setVisibility(View.GONE);
		member_activitys_group.setVisibility(View.GONE);

		// A position outside 0 to 3 leaves every group hidden and no tab highlighted. For example,
		// setupTabs with type 20 calls showTab(2), which adds the brands fragment on first use and
		// shows its group.
		switch (position) {
		case 0:
			remainingsTransaction = getFragmentManager().beginTransaction();
			// On the first visit the fragment is created and added to its group. Later visits only
			// restyle the tab and change visibility.
			if (remainingsFragment == null) {
				remainingsFragment = MemberRemainingFragment.newInstance();

				remainingsTransaction.add(R.id.member_remainings_group, remainingsFragment);
				remainingsTransaction.commit();
			}

			member_remainings_text.setBackgroundColor(Color.WHITE);
			member_remainings_text.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_selected));
			member_remainings_group.setVisibility(View.VISIBLE);
			break;
		case 1:
			if (jifensFragment == null) {
				jifensTransaction = getFragmentManager().beginTransaction();

				jifensFragment = MemberPointsFragment.newInstance();
				jifensTransaction.add(R.id.member_jifens_group, jifensFragment);
				jifensTransaction.commit();
			}

			member_jifens_text.setBackgroundColor(Color.WHITE);
			member_jifens_text.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_selected));
			member_jifens_group.setVisibility(View.VISIBLE);
			break;
		case 2:
			if (brandsFragment == null) {
				brandsTransaction = getFragmentManager().beginTransaction();

				brandsFragment = MemberBrandFragment.newInstance();
				brandsTransaction.add(R.id.member_brands_group, brandsFragment);
				brandsTransaction.commit();
			}

			member_brands_text.setBackgroundColor(Color.WHITE);
			member_brands_text.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_selected));
			member_brands_group.setVisibility(View.VISIBLE);
			break;
		case 3:
			if (activitysFragment == null) {
				activitysTransaction = getFragmentManager().beginTransaction();

				activitysFragment = MemberCouponFragment.newInstance();
				activitysTransaction.add(R.id.member_activitys_group, activitysFragment);
				activitysTransaction.commit();
			}

			member_activitys_text.setBackgroundColor(Color.WHITE);
			member_activitys_text.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_selected));
			member_activitys_group.setVisibility(View.VISIBLE);
			break;
		}

	}

	/**
	 * Required by the base fragment; nothing is released here.
	 */
	@Override
	public void onReleaseSource() {

	}

}
