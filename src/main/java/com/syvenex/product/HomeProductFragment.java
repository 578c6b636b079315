/*
 * Fills the shared product list with the home product feed and puts a header with three shortcut
 * buttons above it. reloadData resets its own page object to 1 and calls initListView, which hands
 * that same object to the base class and sends the request. The base class later raises that page
 * to get more rows and calls initListView again. Replies pass through responseHandler2 to the base
 * class's showListData or showErrorMessage.
 */
package com.syvenex.product;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.privino.cake.R;
import com.syvenex.common.CommFragmentActivityOld;
import com.ralririo.product.cakeListData;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.net.request.ProductRequests;

public class HomeProductFragment extends ProductFragment
{
	public final String name2 = "com.syvenex.product.HomeProductFragment";

	private ProductRequests loader4;
	private BaseNetRequest.PageParams pageParams2;
	private View headerView;
	
	public static HomeProductFragment newInstance()
	{
		HomeProductFragment fragement = new HomeProductFragment();
		return fragement;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		reloadData();
		setListBackground(R.color.fh_fcf7f1_color);
		
		headerView = activity.getLayoutInflater().inflate(R.layout.fh_main_jingxuan_homeproduct_head, getListView(), false);
		getListView().addHeaderView(headerView);
		
		//朋友 优惠券 附近商家控件
		final View home_birthday = headerView.findViewById(R.id.home_birthday);
		final View home_coupon = headerView.findViewById(R.id.home_coupon);
		final View home_nearby = headerView.findViewById(R.id.home_nearby);
		
		View.OnClickListener click = new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Views are told apart by identity. Any view other than the first two, here
				// home_nearby, opens the nearby shops page.
				if(v == home_birthday){
					//朋友
					CommFragmentActivityOld.startFriendPage(activity);					
				}else if(v == home_coupon){
					//优惠券
					CommFragmentActivityOld.startCouponInfo(activity,0);
				}else{
					//商圈
					CommFragmentActivityOld.startShopNearby(activity);
				}
			}
		};
		
		home_birthday.setOnClickListener(click);
		home_coupon.setOnClickListener(click);
		home_nearby.setOnClickListener(click);
	}
	
	@Override
	protected void initListView()
	{
		if (this.loader4 == null)
		{
			this.loader4 = new ProductRequests(activity);
		}

		// Sharing this object lets the base class's canLoadMore raise the page that this request
		// then sends.
		this.setPageParams(pageParams2);

		// The full loading view only appears before the first rows exist, so later pages keep the
		// list visible.
		if (!hasData())
		{
			showLoading();
		}

		this.loader4.getProductList(this.responseHandler2, null, this.pageParams2);
	}
	private Handler responseHandler2 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{			
			// The load state ends for every reply, errors included, before the result code is
			// examined.
			onLoadComplete();
			BaseNetRequest.NetResponse response = (BaseNetRequest.NetResponse) msg.obj;
			// 998 carries the data, 997 and 999 carry a message
			switch (msg.arg2)
			{
			case 997:
			case 999:
				showErrorMessage((String) response.data);
				break;
			case 998:
				showListData((cakeListData) response.data);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void reloadData()
	{
		if (pageParams2 == null)
		{
			pageParams2 = new BaseNetRequest.PageParams();
		}

		// Page 1 makes showListData replace the list instead of appending to it.
		pageParams2.page = 1;
		initListView();
	}

	@Override
	public void onReleaseSource()
	{
		super.onReleaseSource();
	}

}
