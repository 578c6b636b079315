/*
 * Gives a ViewPager a fixed list of Fragment pages through FragmentPagerAdapter; the page index is
 * the list index and the page count is the list size.
 */
package com.ralririo.ui.memorial.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MemorialPagerAdapter extends FragmentPagerAdapter{
	private List<Fragment> fragments = new ArrayList<Fragment>();
	
	public MemorialPagerAdapter(List<Fragment> mList,FragmentManager fm){
		super(fm);
		this.fragments = mList;
	}

	@Override
	public Fragment getItem(int index) {
		return fragments.get(index);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
