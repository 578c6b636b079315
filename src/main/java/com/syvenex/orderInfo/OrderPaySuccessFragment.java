/*
 * Shows the payment-success page for one order. The order id arrives through the fragment
 * arguments, and onCreateView builds the page from the success layout. onActivityCreated then adds
 * a back button that closes the host activity and a button that opens the order's info page before
 * finishing. onCreateView must run before onActivityCreated, because onActivityCreated uses the
 * pageView and contentView fields that onCreateView stores.
 */
package com.syvenex.orderInfo;

import android.content.Context;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privino.cake.R;
import com.syvenex.common.CommFragmentActivityOld;
import com.syvenex.common.PageLayout;
import com.ralririo.order.OrderInfoData;
import com.fenvatix.app.baseFragment.MyFragment;

/**
 * 支付成功页面
 */
public class OrderPaySuccessFragment extends MyFragment {
	private PageLayout pageView;
	private String orderId;
	private View contentView;
	private MyFragmentActivity activity;
	public final String pageClassName = "com.syvenex.orderInfo.OrderPaySucessPage";

	/**
	 * The id is stored under the key "orderId", the same key onCreate reads back.
	 */
	public static OrderPaySuccessFragment newInstance(String orderId){
		OrderPaySuccessFragment fragment = new OrderPaySuccessFragment();
		Bundle bun = new Bundle();
		bun.putString("orderId", orderId);
		fragment.setArguments(bun);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MyFragmentActivity) getActivity();
		Bundle bun = getArguments();
		// Without arguments, orderId stays null and is passed on as null when the order page is
		// opened.
		if(bun != null){
			orderId = bun.getString("orderId");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		pageView = PageLayout.create(activity,inflater, container);
		pageView.setContentLayout(R.layout.order_pay_sucess_layout);
		contentView = pageView.getContentView();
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
		pageView.setTitle(R.string.buy_sucess);
		
		View check_order_page = contentView.findViewById(R.id.check_order_page);
		check_order_page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommFragmentActivityOld.startOrderInfoPage((Context) activity, (OrderInfoData) null, orderId);
				finish();
			}
		});
	}
	@Override
	public void onReleaseSource() {}
}
