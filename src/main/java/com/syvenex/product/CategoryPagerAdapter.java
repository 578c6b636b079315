/*
 * Supplies view pager pages, one per title, each a plain RelativeLayout holding a fragment.
 * instantiateItem creates or reuses the cached page view and adds it to the pager. Then
 * attachFragment puts the page's fragment into that view by its id, through the host's fragment
 * manager. destroyItem removes the view and finishes the fragment. Views and fragments are cached
 * in arrays sized by the title count, so every position must be below titles.length.
 */
package com.syvenex.product;

import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privino.cake.R;
import com.syvenex.fragment.SiftProductListFragment;
import com.fenvatix.app.baseFragment.MyFragment;

public class CategoryPagerAdapter extends android.support.v4.view.PagerAdapter
{

	public final String name = "com.lanrilix.goodsListFragment.CategryAdapter";

	private String[] titles;
	private int listType;
	private View[] pageViews;
	private MyFragment[] pageFragments;
        private String categoryId;
	private MyFragmentActivity host;
	
	public  CategoryPagerAdapter(MyFragmentActivity ctx,String[] titles,String categoryId)
	{
		this.titles = titles;
		// With 2000, each page gets a SiftProductListFragment for categoryId, labelled by its page
		// title.
		this.listType = 2000;
		int size = titles.length;
                this.categoryId = categoryId;

		host = ctx;
		this.pageViews = new View[size];
		this.pageFragments = new MyFragment[this.pageViews.length];
	}

	@Override
	public int getCount()
	{
		return this.titles == null ? 0 : this.titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return this.titles[position];
	}

	@Override
	public void startUpdate(View container)
	{
	}

	@Override
	public Object instantiateItem(View container1, int position)
	{
		ViewGroup container = (ViewGroup) container1;
		// A page view is built once per position and reused whenever the pager instantiates that
		// position again.
		if (this.pageViews[position] == null)
		{
			pageViews[position] = createPageView(position);
		}

		container.addView(pageViews[position]);
		// The view is added to the container before attaching, since the fragment is placed in the
		// view found by that view's id.
		attachFragment(pageViews[position], position);

		return pageViews[position];
	}

	private void attachFragment(View container, int position)
	{

		android.support.v4.app.FragmentManager fm = host.getSupportFragmentManager();

		android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
		// This is string concatenation, not addition: position 0 with listType 2000 gives the tag
		// "indexProductslist=200001".
		String tag = "indexProductslist=" + this.listType + position + 1;

		MyFragment fragment = this.pageFragments[position];

		if (fragment == null)
		{
			// 1000: home product pages, 2000: category pages
			switch (this.listType)
			{
			case 1000:
				switch (position)
				{
				case 0:
					fragment = HomeProductFragment.newInstance();
					this.pageFragments[position] = fragment;
					break;
				case 1:
					fragment = BreadFragment.newInstance();
					this.pageFragments[position] = fragment;
					break;
				case 2:
					fragment = SiftProductListFragment.newInstance("","","");
					this.pageFragments[position] = fragment;
					break;
				}
				break;			
			case 2000:
				fragment = SiftProductListFragment.newInstance("",categoryId,titles[position]);
				this.pageFragments[position] = fragment;
				break;
			}
		}
		// A fragment already known under this tag is re-attached instead of added a second time.
		if (fm.findFragmentByTag(tag) == null)
		{
			
		
			transaction.add(container.getId(), fragment, tag);
			
		} else
		{
			transaction.attach(fragment);
		}
		transaction.commit();
	}

	
	private View createPageView(int position)
	{
		RelativeLayout layout = new RelativeLayout(host);
		// Offsetting the base id by listType and position gives each page view its own id, which
		// attachFragment uses as the fragment container.
		int id = R.id.f_index_products_pagecontainer + listType + position;
		layout.setId(id);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);

		return layout;
	}

	@Override
	public void destroyItem(View container, int position, Object object)
	{
		((ViewGroup) container).removeView(this.pageViews[position]);
		if (this.pageFragments != null && this.pageFragments[position] != null)
		{
			this.pageFragments[position].finish();
		}
	}

	@Override
	public void finishUpdate(View container)
	{

	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// instantiateItem returns the page view itself, so identity is the match.
		return view == object;
	}

	@Override
	public Parcelable saveState()
	{
		// Returning null means no page state is saved or restored.
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader)
	{
		
	}

}
