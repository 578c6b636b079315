/*
 * Draws the bottom tab bar and turns taps into tab indexes 0 to 4, for home, memorial, search,
 * cart and mine. onClick maps the tapped view to an index, records an analytics event with a page
 * label, and calls selectTab. selectTab moves the selected look from the previous icon and label
 * to the new ones, then passes the index to the static listener, which onAttach sets to the host
 * activity. The views are created in onCreateView, so they must exist before selectTab runs.
 */
package com.ralririo.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privino.cake.R;
import com.ralririo.ui.base.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MainTabFragment extends BaseFragment implements View.OnClickListener
{
	static final String TAG = MainTabFragment.class.getSimpleName();
	/**
	 * Static, so it outlives this fragment; it is set to the host on attach and cleared on detach
	 * only if it still points to that host.
	 */
	public static OnTabSelectedListener listener;
	private View rootView;
	private MainActivity activity;

	private View homeTab;
	private View memorialTab;
	private View searchTab;
	private View cartTab;
	private View mineTab;
	private ImageView homeIcon;
	private ImageView memorialIcon;
	private ImageView searchIcon;
	private ImageView cartIcon;
	private ImageView mineIcon;
	private TextView homeLabel;
	private TextView memorialLabel;
	private TextView searchLabel;
	private TextView cartLabel;
	private TextView mineLabel;
	/**
	 * Icon and label of the selected tab; null until the first selectTab, which then has nothing
	 * to reset.
	 */
	private ImageView selectedIcon;
	private TextView selectedLabel;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host must be a MainActivity that also implements OnTabSelectedListener, or these
		// casts throw ClassCastException.
		this.activity = (MainActivity) activity;
		listener=(OnTabSelectedListener) activity;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Compared by reference, so a listener that another host set after this one stays in
		// place.
		if (listener == activity)
		{
			listener = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_tab_main, container, false);

		homeTab = rootView.findViewById(R.id.lay_tab_main_home);
		memorialTab = rootView.findViewById(R.id.lay_tab_main_memorial);
		searchTab = rootView.findViewById(R.id.lay_tab_main_search);
		cartTab = rootView.findViewById(R.id.lay_tab_main_cart);
		mineTab = rootView.findViewById(R.id.lay_tab_main_mine);

		homeIcon = (ImageView) rootView.findViewById(R.id.iv_tab_main_home);
		memorialIcon = (ImageView) rootView.findViewById(R.id.iv_tab_main_memorial);
		searchIcon = (ImageView) rootView.findViewById(R.id.iv_tab_main_search);
		cartIcon = (ImageView) rootView.findViewById(R.id.iv_tab_main_cart);
		mineIcon = (ImageView) rootView.findViewById(R.id.iv_tab_main_mine);
		homeLabel = (TextView) rootView.findViewById(R.id.tv_tab_main_home);
		memorialLabel = (TextView) rootView.findViewById(R.id.tv_tab_main_memorial);
		searchLabel = (TextView) rootView.findViewById(R.id.tv_tab_main_search);
		cartLabel = (TextView) rootView.findViewById(R.id.tv_tab_main_cart);
		mineLabel = (TextView) rootView.findViewById(R.id.tv_tab_main_mine);

		// Every tab starts unselected in the default colour; selectTab applies the selected look.
		homeIcon.setSelected(false);
		memorialIcon.setSelected(false);
		searchIcon.setSelected(false);
		cartIcon.setSelected(false);
		mineIcon.setSelected(false);
		homeLabel.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_default));
		memorialLabel.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_default));
		searchLabel.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_default));
		cartLabel.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_default));
		mineLabel.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_default));

		homeTab.setOnClickListener(this);
		memorialTab.setOnClickListener(this);
		searchTab.setOnClickListener(this);
		cartTab.setOnClickListener(this);
		mineTab.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v)
	{
		// An unknown view id keeps index 0 and the home page label, so it selects the home tab.
		int index = 0;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page_type", "首页");
		switch (v.getId())
		{
			case R.id.lay_tab_main_home:
				index = 0;
				map.put("page_type", "首页");
				break;
			case R.id.lay_tab_main_memorial:
				index = 1;
				map.put("page_type", "纪念日");
				break;
			case R.id.lay_tab_main_search:
				index = 2;
				map.put("page_type", "附近");
				break;
			case R.id.lay_tab_main_cart:
				index = 3;
				map.put("page_type", "购物车");
				break;
			case R.id.lay_tab_main_mine:
				index = 4;
				map.put("page_type", "我的");
				break;
		}
		selectTab(index);
		MobclickAgent.onEvent(getActivity(), "click_main_tab", map);
	}

	/**
	 * Each case resets the previously selected icon and label, marks the new tab, and keeps it for
	 * the next call. An index outside 0 to 4 changes nothing on screen but is still passed to the
	 * listener.
	 */
	public void selectTab(int index)
	{
		switch (index)
		{
			case 0:// home
				if (null != selectedIcon)
				{
					selectedIcon.setSelected(false);
					selectedLabel.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_default));
				}
				homeIcon.setSelected(true);
				homeLabel.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_selected));
				selectedIcon = homeIcon;
				selectedLabel = homeLabel;
				break;

			case 1:// memorial
				if (null != selectedIcon)
				{
					selectedIcon.setSelected(false);
					selectedLabel.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_default));
				}
				memorialIcon.setSelected(true);
				memorialLabel.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_selected));
				selectedIcon = memorialIcon;
				selectedLabel = memorialLabel;
				break;
			case 2:// search
				if (null != selectedIcon)
				{
					selectedIcon.setSelected(false);
					selectedLabel.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_default));
				}
				searchIcon.setSelected(true);
				searchLabel.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_selected));
				selectedIcon = searchIcon;
				selectedLabel = searchLabel;
				break;
			case 3:// cart
				if (null != selectedIcon)
				{
					selectedIcon.setSelected(false);
					selectedLabel.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_default));
				}
				cartIcon.setSelected(true);
				cartLabel.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_selected));
				selectedIcon = cartIcon;
                selectedLabel = cartLabel;
                break;
			case 4:// mine
				if (null != selectedIcon)
				{
					selectedIcon.setSelected(false);
					selectedLabel.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_default));
				}
				mineIcon.setSelected(true);
				mineLabel.setTextColor(activity.getResources().getColor(R.color.ui_tab_main_selected));
				selectedIcon = mineIcon;
				selectedLabel = mineLabel;
				break;
		}
		
		// Passes the index on every call, even when the current tab is selected again, so the
		// host's switch logic runs each time.
		listener.onTabSelected(index);
	}

	public interface OnTabSelectedListener
	{
		void onTabSelected(int index);
	}
}
