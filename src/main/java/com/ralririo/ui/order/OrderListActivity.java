/*
 * Shows the order list screen with four tab strips: all, to pay, to receive and to comment. Each
 * tab has its own OrderListFragment, and only one is shown in a shared container at a time.
 * onCreate builds the page through CommonPageView, wires the tabs, creates all four fragments and
 * picks the first tab from the optional "order_type" extra. That startup choice and every tab
 * click go through changeTab, and clicks also log an analytics event.
 */
package com.ralririo.ui.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.privino.cake.R;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.common.CommonPageView;
import com.umeng.analytics.MobclickAgent;

public class OrderListActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = OrderListActivity.class.getSimpleName();
	
	/** 全部订单 */
	public static final int ORDER_TYPE_ALL = 0;
	/** 待付款 */
	public static final int ORDER_TYPE_PAY = 1;
	/** 待收货 */
	public static final int ORDER_TYPE_SHIP = 2;
	/** 待评价 */
	public static final int ORDER_TYPE_COMMENT = 3;

	
	private CommonPageView mRootManager;
	private View mContentView;
	
	private View clickAll, clickPay, clickShip, clickComment;
	private TextView tvAll, tvPay, tvShip, tvComment;
	
	/**
	 * The fragments are created once in onCreate and kept, so changeTab puts the same instance
	 * back whenever a tab is revisited.
	 */
	private OrderListFragment fragmentAll, fragmentPay, fragmentShip, fragmentComment;
	
	/** 以显示我的订单页面 */
	public static void show(Context context) {
		Intent intent = new Intent(context, OrderListActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets this overload start the screen from a Context that is not an
		// Activity; the overload below does not add it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/** 以显示某种订单的方式显示我的订单页面 */
	public static void show(Context context,int orderType) {
		Intent intent = new Intent(context, OrderListActivity.class);
		// onCreate reads this extra with 0 (ORDER_TYPE_ALL) as the default, so a missing extra
		// opens the all-orders tab.
		intent.putExtra("order_type", orderType);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 初始化根布局管理器
		mRootManager = CommonPageView.create(this, null, null);
		// 设置内容布局
		mRootManager.setContentLayout(R.layout.activity_order_list);
		// 设置标题
		mRootManager.setTitleRes(R.string.ui_order_list_title);
		// 设置返回按钮事件
		mRootManager.setBackClickListener(this);
		// 获取内容视图
		mContentView = mRootManager.getContentView();
		
		clickAll = mContentView.findViewById(R.id.lay_order_list_all);
		clickPay = mContentView.findViewById(R.id.lay_order_list_pay);
		clickShip = mContentView.findViewById(R.id.lay_order_list_ship);
		clickComment = mContentView.findViewById(R.id.lay_order_list_comment);
		
		tvAll = (TextView) mContentView.findViewById(R.id.tv_order_list_all);
		tvPay = (TextView) mContentView.findViewById(R.id.tv_order_list_pay);
		tvShip = (TextView) mContentView.findViewById(R.id.tv_order_list_ship);
		tvComment = (TextView) mContentView.findViewById(R.id.tv_order_list_comment);
		
		clickAll.setOnClickListener(this);
		clickPay.setOnClickListener(this);
		clickShip.setOnClickListener(this);
		clickComment.setOnClickListener(this);
		
		// All four fragments must exist before the changeTab call below, because changeTab inserts
		// one of them into the container.
		fragmentAll = OrderListFragment.newInstance(8801);
		fragmentPay = OrderListFragment.newInstance(8802);
		fragmentShip = OrderListFragment.newInstance(8803);
		fragmentComment = OrderListFragment.newInstance(8804);
		
		int mShowOrderType = getIntent().getIntExtra("order_type", 0);
		
		// A value outside 0–3 matches no case, so no tab is highlighted and the container stays
		// empty until a tab is tapped.
		switch (mShowOrderType) {
		case ORDER_TYPE_ALL:
			changeTab(0);
			break;
		case ORDER_TYPE_PAY:
			changeTab(1);
			break;
			
		case ORDER_TYPE_SHIP:
			changeTab(2);
			break;
			
		case ORDER_TYPE_COMMENT:
			changeTab(3);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_title_bar_back:
			finish();
			break;
		case R.id.lay_order_list_all:
			changeTab(0);
			MobclickAgent.onEvent(this, "click_orders_tab_all");
			break;
		case R.id.lay_order_list_pay:
			changeTab(1);
			MobclickAgent.onEvent(this, "click_orders_tab_pay");
			break;
		case R.id.lay_order_list_ship:
			changeTab(2);
			MobclickAgent.onEvent(this, "click_orders_tab_receive");
			break;
		case R.id.lay_order_list_comment:
			changeTab(3);
			MobclickAgent.onEvent(this, "click_orders_tab_comment");
			break;
		default:
			break;
		}
	}

	/**
	 * First resets all four tabs to the unselected look, so only the chosen tab ends highlighted,
	 * then replaces the fragment in lay_order_list_container. Example: index 2 paints the ship tab
	 * white with the selected text colour and shows fragmentShip. An index outside 0–3 still
	 * commits the transaction, with every tab unselected.
	 */
	private void changeTab(int index) {
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		clickAll.setBackgroundColor(Color.TRANSPARENT);
		clickPay.setBackgroundColor(Color.TRANSPARENT);
		clickShip.setBackgroundColor(Color.TRANSPARENT);
		clickComment.setBackgroundColor(Color.TRANSPARENT);
		tvAll.setTextColor(getResources().getColor(R.color.ui_tab_main_default));
		tvPay.setTextColor(getResources().getColor(R.color.ui_tab_main_default));
		tvShip.setTextColor(getResources().getColor(R.color.ui_tab_main_default));
		tvComment.setTextColor(getResources().getColor(R.color.ui_tab_main_default));
		switch (index) {
		case 0:
			clickAll.setBackgroundColor(Color.WHITE);
			tvAll.setTextColor(getResources().getColor(R.color.ui_tab_main_selected));
			ft.replace(R.id.lay_order_list_container, fragmentAll);
			break;
		case 1:
			clickPay.setBackgroundColor(Color.WHITE);
			tvPay.setTextColor(getResources().getColor(R.color.ui_tab_main_selected));
			ft.replace(R.id.lay_order_list_container, fragmentPay);
			break;
		case 2:
			clickShip.setBackgroundColor(Color.WHITE);
			tvShip.setTextColor(getResources().getColor(R.color.ui_tab_main_selected));
			ft.replace(R.id.lay_order_list_container, fragmentShip);
			break;
		case 3:
			clickComment.setBackgroundColor(Color.WHITE);
			tvComment.setTextColor(getResources().getColor(R.color.ui_tab_main_selected));
			ft.replace(R.id.lay_order_list_container, fragmentComment);
			break;
		}
		ft.commit();
	}

}
