/*
 * Base for product lists. A subclass fetches a page in initListView, and showListData merges each
 * reply into one growing listData that backs the adapter. While the last reply said more pages
 * exist, canLoadMore raises the page in the object given to setPageParams and calls initListView
 * again. Tapping a product opens its detail page. responseHandler flips an item's liked flag on
 * success and redraws that row.
 */
package com.syvenex.product;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.privino.cake.R;
import com.syvenex.main.HomeItemHolder;
import com.ralririo.product.cackeItemData;
import com.ralririo.product.cakeListData;
import com.syvenex.productInfo.ProductInfoActivity;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.net.request.ProductRequests;
import com.module.list.StatefulListFragment;

public abstract class ProductFragment extends StatefulListFragment
{
	public final String name = "com.syvenex.product.PoductFragment";

	private ProductRequests loader;
	
	private BaseNetRequest.PageParams pageParams;
	private cakeListData listData;
	private boolean hasNextPage;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		loader = new ProductRequests(activity);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{		
		super.onActivityCreated(savedInstanceState);
		setListBackground(R.color.fh_fcf7f1_color);
	}

	public void setPageParams(BaseNetRequest.PageParams getData)
	{
		// This is the same object the subclass sends with its requests, and it must be set before
		// showListData or canLoadMore read the page.
		pageParams = getData;
	}

	protected void showListData(cakeListData list)
	{
		hideStateViews();
		onLoadComplete();

		if (list == null)
		{
			showNoContent();
		} else
		{
			// hasNextPage is updated from any non-null reply, even one without items.
			this.hasNextPage = list.next_page;
			if (list.listData == null)
			{
				showNoContent();
			} else
			{
				// Page 1 or having no earlier data replaces the list and removes the loading
				// footer. Other pages append, e.g. 10 rows plus page 2's 10 rows gives 20.
				if (this.listData == null || pageParams.page == 1)
				{
					listData = null;
					listData = list;
					removeLoadingFooter();
				} else
				{
					this.listData.listData.addAll(list.listData);
				}

				setData(listData.listData);
			}
		}
	}

	@Override
	public void onItemClick(View parent, View view, int position, long id)
	{
		Object obj = this.adapter.getItem(position);
		//跳转到商品详细页面
		if (obj instanceof cackeItemData)
		{
			cackeItemData data = (cackeItemData) obj;
			ProductInfoActivity.launch(activity, data.id, data.title, "蛋糕");
		}

	}

	@Override
	public boolean canLoadMore()
	{
		boolean need = false;

		// Returns false when no page object is set or nothing has loaded yet, so no load starts.
		if (this.pageParams == null || !hasData())
		{
			return need;
		}

		if (!hasNextPage)
		{
			showNoMore();
		} else
		{
			need = true;
			this.pageParams.page++;
			initListView();
		}

		return need;
	}

	@Override
	public HomeItemHolder createHolder()
	{
		return new HomeItemHolder(ProductFragment.this);
	}

	private Handler responseHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			BaseNetRequest.NetResponse response = (BaseNetRequest.NetResponse) msg.obj;

			switch (msg.arg2)
			{
			case 998:
				// 202: the like state of an item was changed
				if (msg.what == 202)
				{
					cackeItemData data = (cackeItemData) response.tag;
					// The reply's tag is the item itself, so toggling it changes the row data
					// directly, and only that row is redrawn.
					data.liked = !data.liked;

					int index = indexOfItem(data);
					updateItem(index);
				}
				break;
			case 999:
				activity.showToast((String) response.data);
				break;
			default:
				break;
			}
		}
	};

	protected abstract void initListView();

}
