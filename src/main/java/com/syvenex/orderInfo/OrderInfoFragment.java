/*
 * Shows one order's details and drives the actions its state allows. The arguments carry an
 * optional parsed order and an order id. onActivityCreated draws any passed order at once and,
 * when the id is non-empty, also requests the detail through OrderRequests, whose replies arrive
 * on the handler. The handler redraws through showOrder, starts payment, or sets a new status on
 * the kept order and redraws. showOrder picks bread or cake binding, then fills the shared
 * sections and sets the bottom buttons from pay_status and status. Cake product images come back
 * through onMessage and are set on the UI thread.
 */
package com.syvenex.orderInfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.DeviceInfo;
import com.privino.cake.R;
import com.syvenex.common.CommFragmentActivityOld;
import com.syvenex.common.PageLayout;
import com.syvenex.main.AcquireHintDialog;
import com.syvenex.main.CommentPictureWindow;
import com.syvenex.pay.PayDispatcher;
import com.syvenex.productInfo.ProductInfoActivity;
import com.ralririo.api.ApiClient2;
import com.ralririo.data.OrderInfoProduct;
import com.ralririo.order.OrderInfoData;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.common.CommWebFragment;
import com.ralririo.ui.order.ChargesFragment;
import com.ralririo.ui.other.PayFragment;
import com.ralririo.view.ListView;
import com.fenvatix.util.dialog.OrderDateUtils;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.net.DataCache.ImageController;
import com.fenvatix.net.http.Response;
import com.fenvatix.net.callback_interface.MessageCallback;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.net.request.OrderRequests;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last bound order in orderData. Every click listener and the handler read that field
 * when they run, so redraws after a local status change reuse it.
 */
public class OrderInfoFragment extends MyFragment implements MessageCallback {

	public final String TAG = OrderInfoFragment.class.getName();

	private MyFragmentActivity activity;
	private OrderRequests orderRequest;
	private OrderDateUtils loader;
	private String orderId;
	/**
	 * Static, so it is shared by all instances. showOrder reassigns it on every bind, and
	 * onDestroyView clears it only while it still points at this fragment's button.
	 */
	public static View rightButton;

	private OrderInfoData orderData;
	private AcquireHintDialog confirmDialog;
	private TextView productMoneyView;
	/**
	 * Set in showOrder from order_type and read later while building the bottom bar.
	 */
	private boolean isBreadOrder;

	private PageLayout titleBar;
	private GridView diyGrid;

	private View rootView;

	/**
	 * Both values go into the arguments bundle so the fragment can be recreated from them.
	 * onCreate reads them back under the same keys, and either may be null.
	 */
	public static OrderInfoFragment newInstance(OrderInfoData orderinfo,
			String orderId) {
		OrderInfoFragment fragment = new OrderInfoFragment();
		Bundle bun = new Bundle();
		bun.putParcelable("orderinfo", orderinfo);
		bun.putString("orderId", orderId);
		fragment.setArguments(bun);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a MyFragmentActivity or this cast throws. The request helper and the
		// progress loader are both built from it here, before any view exists.
		activity = (MyFragmentActivity) getActivity();
		orderRequest = new OrderRequests(activity);
		loader = OrderDateUtils.getInstance(activity);

		Bundle bun = getArguments();
		// With no arguments, orderId and orderData stay null, and onActivityCreated then neither
		// requests nor draws anything.
		if (bun != null) {
			orderId = bun.getString("orderId");
			orderData = bun.getParcelable("orderinfo");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// PageLayout wraps the order layout under a title bar. Later lookups go through its
		// content view, but the outer root is what this method returns.
		titleBar = PageLayout.create(activity, inflater, container);
		titleBar.setContentLayout(R.layout.fragment_order_info);

		rootView = titleBar.getContentView();

		diyGrid = (GridView) rootView.findViewById(R.id.gv_order_info_diy);

		return titleBar.getRootView();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Back finishes the whole host activity rather than popping only this fragment.
		titleBar.showBackButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		titleBar.setTitle(R.string.order_info_title);

		// The request starts before the passed order is drawn. showLoading runs first, showOrder's
		// showContent then replaces it, and the network reply later redraws with fresh data.
		loadOrder();// 加载订单信息
		if (orderData != null)
			showOrder(orderData);
	}

	private void loadOrder() {
		if (!TextUtils.isEmpty(orderId)) {
			titleBar.showLoading();
			// The result is not returned here; it is posted to handler, which routes a successful
			// detail reply to showOrder.
			orderRequest.getOrderDetail(handler, null, orderId);
		}
	}

	/**
	 * Rebinds the screen from the given order, so it can run repeatedly: for the passed order, for
	 * the detail reply, and after local status changes. Several sections set visibility in both
	 * branches so that an earlier bind leaves nothing behind.
	 */
	private void showOrder(OrderInfoData order) {
		// 加载成功
		titleBar.showContent();

		orderData = order;
		// 订单类型 2 为面包，其余为蛋糕
		isBreadOrder = TextUtils.equals(order.order.order_type, "2");
		if (isBreadOrder)
			bindBreadOrder();
		else
			bindCakeOrder();

		// equals is called on has_insurance itself, so this field must be non-null here, unlike
		// the fields compared through TextUtils.equals.
		if (order.order.has_insurance.equals("1")) {
			View tvTips = rootView.findViewById(R.id.tv_order_info_insurance_tips);
			tvTips.setVisibility(View.VISIBLE);
			titleBar.setRightButton("我的保障",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The insurance page URL is the current environment's base URL plus a
							// fixed path, with the common request parameters and order_id
							// appended. It opens in a web fragment inside a new host activity.
							Bundle params = AppPrefs.getInstance(getActivity()).buildRequestParams();
							params.putString("order_id", orderId);
							
							String url = DeviceInfo.buildUrlWithParams(
								ApiClient2.getInstance(getActivity()).getEnv().getBaseUrl() + "/apph5/insurance/order_insurance",
								params);
							
							CommFragmentActivity.start(getActivity(),
								CommWebFragment.newInstance(url, "我的保障", "Insurance", false));
							
						}
			});
		} else {
			rootView.findViewById(R.id.tv_order_info_insurance_tips)
					.setVisibility(View.GONE);
		}
		
		if (order.hasDiyImg()) {
			rootView.findViewById(R.id.lay_order_info_diys)
					.setVisibility(View.VISIBLE);

			DiyImgAdapter mAdapter = new DiyImgAdapter(getActivity());
			mAdapter.setItems(order.diyImgs);
			diyGrid.setAdapter(mAdapter);
			diyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The adapter is read back from the parent, so the click uses the list bound
					// at that moment. One ImageView per image is built and sized to the full
					// display in pixels. The whole set goes to CommentPictureWindow, centred over
					// the content view; the clicked position is not passed along.
					DiyImgAdapter adapter = (DiyImgAdapter) parent.getAdapter();
					ArrayList<ImageView> iList = new ArrayList<ImageView>();
					int n = adapter.getCount();
					for (int i = 0; i < n; i++) {
						OrderInfoProduct.DiyImgItem item = adapter.getImageItem(i);
						ImageView imageView = new ImageView(getActivity());
						DisplayMetrics dm = new DisplayMetrics();
						getActivity().getWindowManager().getDefaultDisplay()
								.getMetrics(dm);
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dm.widthPixels,
								dm.heightPixels);
						imageView.setLayoutParams(params);
						ImageLoader.getInstance().displayImage(item.imagePath, imageView);
						iList.add(imageView);
					}
					CommentPictureWindow cWin = new CommentPictureWindow(
							getActivity(), null, iList);
					cWin.showAtLocation(
							(View) getActivity().findViewById(android.R.id.content),
							Gravity.CENTER, 0, 0);
				}
			});

			// The grid is laid out as a single row: one column per image, each 60 dp wide, inside
			// a grid 70 dp wide per image. At density 2 with 3 images, the columns are 120 px each
			// and the grid is 420 px, which holds 360 px of columns plus two 20 px gaps.
			int size = mAdapter.getCount();
			int length = 60;
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			float density = dm.density;
			int gWidth = (int) (70 * density * size);
			int iWidth = (int) (length * density);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gWidth,
					LinearLayout.LayoutParams.MATCH_PARENT);
			diyGrid.setLayoutParams(params);
			diyGrid.setColumnWidth(iWidth);
			// This spacing is in raw pixels and is not scaled by density.
			diyGrid.setHorizontalSpacing(20);
			diyGrid.setStretchMode(GridView.NO_STRETCH);
			diyGrid.setNumColumns(size);
			mAdapter.notifyDataSetChanged();
		} else {
			rootView.findViewById(R.id.lay_order_info_diys).setVisibility(
					View.GONE);
		}

		View vClickCharges = rootView
				.findViewById(R.id.lay_order_info_charges);
		// Hidden by default and shown only if some product has a non-empty charge list. The click
		// listener is attached either way.
		vClickCharges.setVisibility(View.GONE);
		for (int i = 0; i < orderData.items.size(); i++) {
			OrderInfoProduct product = orderData.items.get(i);
			if (product.charges != null && product.charges.size() > 0) {
				vClickCharges.setVisibility(View.VISIBLE);
				break;
			}
		}
		vClickCharges.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ChargesFragment receives the full item list, including products that have no
				// charges.
				ChargesFragment fragment = ChargesFragment.newInstance(orderData.items);
				CommFragmentActivity.start(getActivity(), fragment);
			}
		});
		
		// 订单编号
		TextView order_info_no = (TextView) rootView
				.findViewById(R.id.tv_order_info_no);
		// Each label is a resource format string whose placeholders String.format fills. The order
		// number and creation time are inserted exactly as received.
		String args = getString(R.string.order_info_no);
		args = String.format(args, orderData.order.order_no);
		order_info_no.setText(args);

		// 下单时间
		TextView order_create_time = (TextView) rootView
				.findViewById(R.id.tv_order_info_create_time);
		args = getString(R.string.order_create_time);
		args = String.format(args, orderData.order.created_at);
		order_create_time.setText(args);

		// 订单联系人
		TextView tvOrderContact = (TextView) rootView.findViewById(R.id.tv_order_info_contact);
		// The contact row is made visible only when a contact exists. Otherwise the layout's own
		// visibility for that row applies.
		String contact = orderData.order.orderContact;
		if (!TextUtils.isEmpty(contact)) {
			tvOrderContact.setText(contact);
			rootView.findViewById(R.id.lay_order_info_contact).setVisibility(View.VISIBLE);
		}
		
		// 配送还是提货：ship_type 为 shop 表示提货
		boolean isTake = TextUtils.equals(orderData.order.ship_type, "shop");
		TextView order_info_name_phone = (TextView) rootView
				.findViewById(R.id.tv_order_info_delivery_name);
		TextView order_info_take_adress = (TextView) rootView
				.findViewById(R.id.order_info_take_adress);
		TextView order_info_take_time = (TextView) rootView
				.findViewById(R.id.order_info_take_time);
		// For delivery, the section title is replaced and city, area and addr are joined without
		// separators. For example, "A", "B" and "C" become "ABC" before being put into the address
		// format.
		if (!isTake) {// 配送
			TextView take_ship_title = (TextView) rootView
					.findViewById(R.id.tv_order_info_delivery_title);
			take_ship_title.setText(R.string.order_info_shipname);
			args = getString(R.string.order_info_ship_adress);
			args = String.format(
					args,
					new StringBuilder(String.valueOf(orderData.order.city))
							.append(orderData.order.area)
							.append(orderData.order.addr).toString());
			order_info_take_adress.setText(args);
			args = getString(R.string.order_info_ship_time);
			args = String.format(args, orderData.order.ship_date,
					orderData.order.ship_time_text);
			order_info_take_time.setText(args);
		} else {// 提货，提货人，提货地点，提货时间
			// For pickup, the layout's default title stays and only addr fills the location
			// string. The time uses the same two fields as delivery but a different format string.
			String args1 = getString(R.string.order_info_take_adress);
			args1 = String.format(args1, orderData.order.addr);
			order_info_take_adress.setText(args1);

			args1 = getString(R.string.order_info_take_time);
			args1 = String.format(args1, orderData.order.ship_date,
					orderData.order.ship_time_text);
			order_info_take_time.setText(args1);
		}
		// Both branches put the name and phone into the same view.
		args = getString(R.string.order_info_name_phone);
		args = String.format(args, orderData.order.name, orderData.order.phone);
		order_info_name_phone.setText(args);

		// 其他释义
		View order_other_requst = rootView
				.findViewById(R.id.lay_order_info_request);
		// The request block is hidden only when both messages are empty. Otherwise each of its two
		// lines hides itself when its own message is empty, and seller_msg goes into the gift
		// view.
		if (TextUtils.isEmpty(orderData.order.buyer_msg)
				&& TextUtils.isEmpty(orderData.order.seller_msg)) {
			order_other_requst.setVisibility(View.GONE);
		} else {
			TextView order_gift = (TextView) rootView
					.findViewById(R.id.tv_order_info_gift);
			TextView order_buyer_msg = (TextView) rootView
					.findViewById(R.id.tv_order_info_buyer_msg);
			if (TextUtils.isEmpty(orderData.order.buyer_msg))
				order_buyer_msg.setVisibility(View.GONE);
			else
				order_buyer_msg.setText(orderData.order.buyer_msg);
			if (TextUtils.isEmpty(orderData.order.seller_msg))
				order_gift.setVisibility(View.GONE);
			else
				order_gift.setText(orderData.order.seller_msg);
		}

		// 订单总价
		TextView order_final_amount = (TextView) rootView
				.findViewById(R.id.order_final_amount);
		order_final_amount.setText(orderData.order.final_amount);

		View phone_buy_total_money_group = rootView
				.findViewById(R.id.lay_order_info_bottom);
		TextView order_state_des = (TextView) rootView
				.findViewById(R.id.tv_order_info_status);

		View left_button = phone_buy_total_money_group
				.findViewById(R.id.left_button);
		// The two buttons are looked up inside the bottom bar, while the right label is found from
		// the root view.
		rightButton = phone_buy_total_money_group
				.findViewById(R.id.right_button);
		TextView right_button_textView = (TextView) rootView
				.findViewById(R.id.right_button_textView);
		// Status "3" hides the bar in both pay states. When paid, status "2" splits on commented,
		// status "1" offers confirm receipt, and any other status shows the paid text and hides
		// the bar. When unpaid and not "3", the bar offers pay and cancel.
		if (TextUtils.equals(orderData.order.pay_status, "1")) {// 已支付
			if (TextUtils.equals(orderData.order.commented, "0")
					&& TextUtils.equals(orderData.order.status, "2")) {// 未评价,增加评论
				order_state_des.setText(getString(R.string.order_info_addcomment_des));
				left_button.setVisibility(View.GONE);
				right_button_textView.setText(R.string.order_info_addcomment);

				// The label and click listener below are still set for bread orders; only the
				// button's visibility changes.
				if (isBreadOrder)// 面包订单不能评论
					rightButton.setVisibility(View.GONE);
				rightButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CommFragmentActivityOld.startAddOrderComment(activity, orderData);
							}
						});
			} else if (TextUtils.equals(orderData.order.status, "2")) {
				// This case shows the same description as the add-comment case, but the whole
				// bottom bar is hidden.
				order_state_des.setText(getString(R.string.order_info_addcomment_des));
				phone_buy_total_money_group.setVisibility(View.GONE);
			} else if (TextUtils.equals(orderData.order.status, "1")) {
				order_state_des.setText(getString(R.string.order_info_pay_sucess));
				left_button.setVisibility(View.GONE);
				// can_check_express is an int compared with 1. Its text overrides the paid
				// description set on the line before.
				if (orderData.order.can_check_express == 1) {// 物流
					order_state_des.setText("已发货");
				}

				right_button_textView
						.setText(R.string.order_info_confirmfinish);
				rightButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each click builds a new dialog and keeps it in confirmDialog so its
						// callbacks can dismiss it. Confirm sends the receipt request before
						// dismissing.
						confirmDialog = new AcquireHintDialog(activity,
								R.style.CustomDialog,
								new AcquireHintDialog.AcquireHintCallback() {
									@Override
									public void onConfirm() {
										confirmReceipt();
										confirmDialog.dismiss();
									}

									@Override
									public void onCancel() {
										confirmDialog.dismiss();
									}
								});
						confirmDialog.show();
					}
				});
			} else if (TextUtils.equals(orderData.order.status, "3")){//cancel
				order_state_des.setText(getString(R.string.order_info_cancel_complete));
				phone_buy_total_money_group.setVisibility(View.GONE);
			} else {
				order_state_des.setText(getString(R.string.order_info_pay_sucess));
				if (orderData.order.can_check_express == 1) {// 物流
					order_state_des.setText("已发货");
				}
				phone_buy_total_money_group.setVisibility(View.GONE);
			}
		} else {// 未支付
			if (TextUtils.equals(orderData.order.status, "3")){//cancel
				order_state_des.setText(getString(R.string.order_info_cancel_complete));
				phone_buy_total_money_group.setVisibility(View.GONE);
			} else {
				order_state_des.setText(getString(R.string.order_info_oncepay_complete));
				// One listener serves both buttons and branches on the view id. The right button
				// opens PayFragment with the order id and final amount; the left button, the only
				// other view given this listener, cancels. Each path also logs an analytics event.
				View.OnClickListener click = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.right_button){// 支付
							CommFragmentActivity.start(getActivity(), PayFragment.newInstance(orderData.order.id, "1", 
								orderData.order.final_amount, true));
							MobclickAgent.onEvent(getActivity(), "click_order_info_pay");
						} else {// 取消
							cancelOrder();
							MobclickAgent.onEvent(getActivity(), "click_order_info_cancel");
						}
					}
				};
				rightButton.setOnClickListener(click);
				left_button.setOnClickListener(click);
			}
		}

	}

	/**
	 * 绑定面包信息
	 */
	private void bindBreadOrder() {
		// 隐藏蛋糕布局
		View order_info_cake_title_group = rootView
				.findViewById(R.id.order_cake_group);
		ViewGroup bread_title_group = (ViewGroup) rootView
				.findViewById(R.id.bread_title_group);
		// The container is emptied first so that repeated showOrder calls don't stack duplicate
		// rows. createBreadItem then builds one row per item.
		bread_title_group.removeAllViews();
		order_info_cake_title_group.setVisibility(View.GONE);

		for (int i = 0; i < orderData.items.size(); i++) {
			OrderInfoProduct item = orderData.items.get(i);
			View view = createBreadItem(item, bread_title_group);
			bread_title_group.addView(view);
		}

		// Bread orders fill the same money fields as cake orders, except the charge field. They
		// also show point_paid, which cake orders do not.
		productMoneyView = (TextView) rootView
				.findViewById(R.id.pay_money_product1);
		productMoneyView.setText(orderData.order.product_price);
		TextView delivery_money = (TextView) rootView
				.findViewById(R.id.delivery_money);
		delivery_money.setText(orderData.order.ship_amount);
		TextView coupon_use_money = (TextView) rootView
				.findViewById(R.id.coupon_use_money);
		coupon_use_money.setText(orderData.order.coupon_paid);
		TextView remaining_money = (TextView) rootView
				.findViewById(R.id.remaining_money);
		remaining_money.setText(orderData.order.user_money_paid);
		TextView promotion_money = (TextView) rootView
				.findViewById(R.id.promotion_money);
		promotion_money.setText(orderData.order.benifit_amount);
		TextView promotion_points = (TextView) rootView
				.findViewById(R.id.promotion_points);
		promotion_points.setText(orderData.order.point_paid);
	}

	/**
	 * Inflates with attachToRoot false, so the caller adds the row itself. The count string gets
	 * quantity, and the price string gets price then quantity, in that order.
	 */
	private View createBreadItem(OrderInfoProduct item, ViewGroup container) {
		View view = activity.getLayoutInflater().inflate(
				R.layout.order_head_bread_list_item, container, false);
		TextView bread_name = (TextView) view.findViewById(R.id.bread_name);
		TextView bread_nums = (TextView) view.findViewById(R.id.bread_nums);
		TextView  product_price = (TextView) view.findViewById(R.id.product_price);
		bread_name.setText(item.productName);
		String args = activity.getResources().getString(R.string.cart_order_cakes);
		args = String.format(args, item.quantity);
		bread_nums.setText(args);
		
		args = activity.getResources().getString(R.string.protect_price);
		args = String.format(args, item.price, item.quantity);
		product_price.setText(args);
		product_price.setVisibility(View.VISIBLE);
		return view;
	}

	/**
	 * 绑定蛋糕信息
	 */
	private void bindCakeOrder() {
		// 隐藏订单面包布局
		rootView.findViewById(R.id.bread_title_group).setVisibility(View.GONE);

		// The adapter below reads orderData.items when it is called rather than copying them, so
		// the list shows whatever orderData holds when it redraws.
		ListView lvOrderProdut = (ListView) rootView
				.findViewById(R.id.lv_order_info_main);
		lvOrderProdut.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row id, which getItemId parses from productId, is passed as a string
						// together with the item's name and a fixed label.
						ProductInfoActivity.launch(getActivity(), id
								+ "", ((OrderInfoProduct) ((Adapter) parent
								.getAdapter()).getItem(position)).productName, "甜品");
						MobclickAgent.onEvent(getActivity(), "click_order_info_product");
					}
				});
		lvOrderProdut.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each call inflates a new row instead of reusing convertView, so the ImageView
				// handed to loadImage belongs only to this row. The picture is filled in later by
				// onMessage.
				View view = getActivity().getLayoutInflater().inflate(R.layout.order_info_title_cake_item, parent, false);

				OrderInfoProduct item = getItem(position);
				ImageView product_img = (ImageView) view.findViewById(R.id.product_img);
				TextView product_name = (TextView) view.findViewById(R.id.product_name);
				TextView  product_price = (TextView) view.findViewById(R.id.product_price_nums);
				TextView  norms = (TextView) view.findViewById(R.id.norms);
				loadImage(item.imagePath, product_img);
				product_name.setText(item.productName);
				String args = getString(R.string.protect_prices);
				args = String.format(args, item.price, item.quantity);
				product_price.setText(args);
				norms.setText(item.specName);
				return view;
			}

			@Override
			public long getItemId(int position) {
				// Long.valueOf parses productId as a decimal string, and that value is the id
				// onItemClick receives.
				return Long.valueOf(getItem(position).productId);
			}

			@Override
			public OrderInfoProduct getItem(int position) {
				return orderData.items.get(position);
			}

			@Override
			public int getCount() {
				// Returns 0 when the order, its item list or the list's contents are missing.
				return (orderData == null || orderData.items == null || orderData.items
						.size() <= 0) ? 0 : orderData.items.size();
			}
		});

		productMoneyView = (TextView) rootView.findViewById(R.id.pay_money_product1);
		
		// The charge amount falls back to "0.00" when null or empty. The other amounts are shown
		// exactly as received.
		if (!TextUtils.isEmpty(orderData.order.charges_amount)){
			TextView pay_money_charge = (TextView) rootView.findViewById(R.id.pay_money_charge);
			pay_money_charge.setText(orderData.order.charges_amount);
		} else {
			TextView pay_money_charge = (TextView) rootView.findViewById(R.id.pay_money_charge);
			pay_money_charge.setText("0.00");
		}
		TextView delivery_money = (TextView) rootView.findViewById(R.id.delivery_money);
		delivery_money.setText(orderData.order.ship_amount);
		TextView coupon_use_money = (TextView) rootView.findViewById(R.id.coupon_use_money);
		coupon_use_money.setText(orderData.order.coupon_paid);
		TextView remaining_money = (TextView) rootView.findViewById(R.id.remaining_money);
		remaining_money.setText(orderData.order.user_money_paid);
		TextView promotion_money = (TextView) rootView.findViewById(R.id.promotion_money);
		promotion_money.setText(orderData.order.benifit_amount);

		productMoneyView.setText(orderData.order.product_price);
	}

	@Override
	public void onReleaseSource() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the shared static reference only while it points at a button in this fragment's
		// view. A button that another instance set through its own showOrder stays untouched.
		if (rootView != null && rightButton != null
				&& rootView.findViewById(R.id.right_button) == rightButton)
			rightButton = null;
	}

	private void confirmReceipt() {
		// The request runs through the progress loader with a message. The handler dismisses the
		// progress when a reply arrives.
		loader.runWithProgress(new Runnable() {
					@Override
					public void run() {
						orderRequest.confirmReceipt(handler, null, orderData.order.id);
					}
				}, getString(R.string.order_info_confirmfinsh));
	}

	private void cancelOrder() {
		// Works like confirmReceipt but without a progress message. It is reached straight from
		// the left button, with no dialog before it.
		loader.runWithProgress(new Runnable() {
					@Override
					public void run() {
						orderRequest.cancelOrder(handler, null, orderData.order.id);
					}
				}, null);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (activity.isDestroy())
				return;

			// The progress is dismissed for every reply, so both failures and successes end the
			// spinner. After that, msg.arg2 picks the outcome.
			loader.dismissProgress();
			BaseNetRequest.NetResponse response = (BaseNetRequest.NetResponse) msg.obj;
			switch (msg.arg2) {
			case 997:
			case 999:
				// For these arg2 values, response.data must be a String, which is shown as a
				// toast.
				activity.showToast((String) response.data);
				break;
			case 998:
				// For arg2 998, msg.what selects the action. 602 carries an OrderInfoData and 604
				// a payment parameter string. 605 and 608 ignore the data, set status "2" or "3"
				// on the kept order and redraw, and 608 also stores order status 1 in AppPrefs.
				if (msg.what == 602) {
					showOrder((OrderInfoData) response.data);
				} else if (msg.what == 604) {
					startPayment((String) response.data);
				} else if (msg.what == 605) {
					orderData.order.status = "2";
					showOrder(orderData);
				} else if (msg.what == 608) {
					orderData.order.status = "3";
					showOrder(orderData);
					AppPrefs.getInstance(getActivity()).setOrderStatus(1);
				}

				break;
			default:
				break;
			}
		}

	};

	private void startPayment(String params) {
		// The four recognised pay_type strings map to channel indices 0 to 3, as set in the
		// branches. A null or unknown value keeps the default 1, the same index as the first
		// branch.
		int payWayPosition = 1;
		if (TextUtils.equals(orderData.order.pay_type, "alipay")) {
			payWayPosition = 1;
		} else if (TextUtils.equals(orderData.order.pay_type, "weixin")) {
			payWayPosition = 0;
		} else if (TextUtils.equals(orderData.order.pay_type, "upmp")) {
			payWayPosition = 2;
		} else if (TextUtils.equals(orderData.order.pay_type, "bestpay")) {
			payWayPosition = 3;
		}
		// On success, the pay-success page opens for this order and finish is called; failure does
		// nothing.
		PayDispatcher.pay(params, activity, new PayDispatcher.PayCallback() {
			@Override
			public void onSuccess() {
				CommFragmentActivityOld.startOrderPaySuccess(activity,
						orderData.order.id);
				finish();
			}

			@Override
			public void onFailure() {

			}
		}, payWayPosition);
	}

	private void loadImage(String url, ImageView view) {
		// Null or empty URLs are skipped, so the row keeps the image it was inflated with. The
		// trimmed URL goes to the activity's image controller, with the target ImageView stored in
		// the message tag and this fragment as the callback.
		if (!TextUtils.isEmpty(url)) {
			String s = url.trim();
			PadMessage mesange = new PadMessage();
			mesange.tag = view;
			activity.getImageController().requestImage(this, mesange, s);
		}
	}

	@Override
	public void onMessage(PadMessage message) {
		// The original request message is recovered to get the ImageView back from its tag. The
		// bitmap is applied on the UI thread, and the destroyed and recycled checks repeat there
		// because either can change between posting and running.
		PadMessage mymessage = ImageController
				.getRequestMessage(message);
		Response responseHeadData = ImageController.getResponse(message);
		// 状态 3 表示图片已加载
		if (responseHeadData.type == 3
				&& !activity.isDestroy()) {
			final Bitmap bm = (Bitmap) (responseHeadData.data);
			final ImageView view = (ImageView) mymessage.tag;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (bm != null && !bm.isRecycled()
							&& !activity.isDestroy())
						((ImageView) view).setImageBitmap(bm);
				}
			});
		}
	}

	/**
	 * Backs the single-row DIY grid. setItems keeps the list it is given by reference, and a null
	 * list counts as empty.
	 */
	private class DiyImgAdapter extends BaseAdapter {
		private List<OrderInfoProduct.DiyImgItem> items;
		private Activity activity;
		private LayoutInflater inflater;

		public DiyImgAdapter(Activity activity) {
			this.activity = activity;
			this.inflater = this.activity.getLayoutInflater();
		}

		public void setItems(List<OrderInfoProduct.DiyImgItem> data) {
			this.items = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DiyImgHolder holder;
			// Uses the holder pattern: the lookups run once per inflated view and are cached in
			// its tag. Inflating with a null parent drops the layout params of the item's root.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_order_info_gv,
						null);
				holder = new DiyImgHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.iv_item_order_info_img);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_item_order_info_name);
				holder.spec = (TextView) convertView
						.findViewById(R.id.tv_item_order_info_spec);
				convertView.setTag(holder);
			} else {
				holder = (DiyImgHolder) convertView.getTag();
			}

			OrderInfoProduct.DiyImgItem item = getImageItem(position);
			holder.name.setText(item.productName);
			holder.spec.setText(item.specName);
			// Loads through ImageLoader with the shared imageOptions, so the same placeholder and
			// rounding apply to every grid cell.
			ImageLoader.getInstance().displayImage(item.imagePath,
					holder.image, imageOptions);

			return convertView;
		}

		public OrderInfoProduct.DiyImgItem getImageItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so they stay stable only while the list is unchanged.
			return position;
		}

		@Override
		public int getCount() {
			int n = 0;
			if (items != null) {
				n = items.size();
			}
			return n;
		}

		@Override
		public Object getItem(int position) {
			return getImageItem(position);
		}

		class DiyImgHolder {
			ImageView image;
			TextView name;
			TextView spec;
		}

	}

	/**
	 * Built when the fragment is constructed. It shows one placeholder while loading, for an empty
	 * URI and on failure, caches in memory and on disc, and rounds corners with a radius of 5
	 * pixels.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.defaultplace)
			.showImageForEmptyUri(R.drawable.defaultplace)
			.showImageOnFail(R.drawable.defaultplace).cacheInMemory().cacheOnDisc()
			.displayer(new RoundedBitmapDisplayer(5)).build();
}
