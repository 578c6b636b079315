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

public class CategoryPagerAdapter extends android.mysupport.v4.view.e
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
		this.listType = 2000;
		int size = titles.length;
                this.categoryId = categoryId;

		host = ctx;
		this.pageViews = new View[size];
		this.pageFragments = new MyFragment[this.pageViews.length];
	}

	@Override
	public int a()
	{
		return this.titles == null ? 0 : this.titles.length;
	}

	@Override
	public CharSequence a(int position)
	{
		return this.titles[position];
	}

	@Override
	public void a(View container)
	{
	}

	@Override
	public Object a(View container1, int position)
	{
		ViewGroup container = (ViewGroup) container1;
		if (this.pageViews[position] == null)
		{
			pageViews[position] = createPageView(position);
		}

		container.addView(pageViews[position]);
		attachFragment(pageViews[position], position);

		return pageViews[position];
	}

	private void attachFragment(View container, int position)
	{

		android.mysupport.v4.app.c fm = host.getSupportFragmentManager();

		android.mysupport.v4.app.e transaction = fm.a();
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
		if (fm.a(tag) == null)
		{
			
		
			transaction.a(container.getId(), fragment, tag);
			
		} else
		{
			transaction.b(fragment);
		}
		transaction.a();
	}

	
	private View createPageView(int position)
	{
		RelativeLayout layout = new RelativeLayout(host);
		int id = R.id.f_index_products_pagecontainer + listType + position;
		layout.setId(id);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);

		return layout;
	}

	@Override
	public void a(View container, int position, Object object)
	{
		((ViewGroup) container).removeView(this.pageViews[position]);
		if (this.pageFragments != null && this.pageFragments[position] != null)
		{
			this.pageFragments[position].finish();
		}
	}

	@Override
	public void b(View container)
	{

	}

	@Override
	public boolean a(View view, Object object)
	{
		return view == object;
	}

	@Override
	public Parcelable b()
	{
		return null;
	}

	@Override
	public void a(Parcelable state, ClassLoader loader)
	{
		
	}

}
