/*
 * Renders one row per order from an OrderInfoListData and turns the row buttons into order
 * actions. getView fills a recycled row through a ViewHolder and merges the order's items into one
 * name and one count. The order's status and pay_status decide which of the pay, confirm, express,
 * evaluate and delete buttons appear. onClick either opens another screen (payment, web page,
 * comment), or, for confirm and delete, shows a MyOrderHintDialog whose callback sends an API
 * request and opens a progress dialog. The ApiInvokeListener callbacks close that dialog and, on
 * success, ask the owning fragment to reload the list.
 */
package com.ralririo.ui.order;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.DeviceInfo;
import com.privino.cake.R;
import com.syvenex.main.MyOrderHintDialog;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.data.OrderInfoProduct;
import com.ralririo.order.OrderInfoData;
import com.ralririo.order.OrderInfoListData;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.common.CommWebFragment;
import com.ralririo.ui.other.PayFragment;
import com.ralririo.utils.AsyncImageLoader;
import com.syvenex.common.CommFragmentActivityOld;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 自定义订单列表适配器对象
 */
public class OrderListAdapter extends BaseAdapter implements View.OnClickListener, ApiInvokeListener, AsyncImageLoader.OnImageLoadedListener {
	private static final String TAG = OrderListAdapter.class.getSimpleName();
	
	private AppPrefs mAppConfig;
	private ApiClient2 mApiClient;
	private LayoutInflater mInflater;
	private BaseActivity mActivity;
	private OrderListFragment mFragment;
	private OrderInfoListData mOrderList;
	
	private ListView mCurrListView;
	private MyOrderHintDialog hintDialog;
	/**
	 * Id of the order whose confirm or delete dialog was opened last; the dialog callbacks read it
	 * when the user answers.
	 */
	private String      mCurrItemId;
	/**
	 * Progress dialog opened when a confirm or delete request is sent; onComplete, onApiError or
	 * onException closes it.
	 */
	private ProgressDialog pDialog;
	
	
	
	
	/**
	 * The fragment must already be attached, because getActivity() supplies the inflater, API
	 * client and preferences. The host must be a BaseActivity, or the cast throws
	 * ClassCastException.
	 */
	public OrderListAdapter(OrderListFragment fragment) {
		this.mFragment = fragment;
		this.mActivity = (BaseActivity)mFragment.getActivity();
		this.mInflater = mActivity.getLayoutInflater();
		this.mApiClient = ApiClient2.getInstance(mActivity);
		this.mAppConfig = AppPrefs.getInstance(mActivity);
	}
	
	/**
	 * 设置列表数据
	 * @param data 数据
	 */
	public void setData(OrderInfoListData data) {
		mOrderList = data;
	}
	
	/**
	 * 设置ListView控件，以便图片加载完成后从中查找对应的ImageView对象
	 * @param listView 列表控件
	 */
	public void setListView(ListView listView) {
		mCurrListView = listView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if(convertView==null) {
			convertView = mInflater.inflate(R.layout.item_order_list, parent, false);
			holder = new ViewHolder();
			holder.tvOrderNo = (TextView)convertView.findViewById(R.id.tv_item_order_list_no);
			holder.tvStatusDesc = (TextView)convertView.findViewById(R.id.tv_item_order_list_status_desc);
			// Keeps the layout's original status colours, so a reused row can drop the red set for
			// unpaid orders before its new status is applied.
			holder.statusColors = holder.tvStatusDesc.getTextColors();
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_item_order_list_name);
			holder.tvAmount = (TextView)convertView.findViewById(R.id.tv_item_order_list_amount);
			holder.tvCount = (TextView)convertView.findViewById(R.id.tv_item_order_list_count);
			holder.tvKinds = (TextView)convertView.findViewById(R.id.tv_item_order_list_kinds);
			holder.tvDeliveryType = (TextView) convertView.findViewById(R.id.tv_item_order_list_delivery_type);
			holder.tvReceiveTime = (TextView) convertView.findViewById(R.id.tv_item_order_list_receive_time);
			holder.ivMain = (ImageView)convertView.findViewById(R.id.iv_item_order_list);
			holder.clickPay = convertView.findViewById(R.id.lay_item_order_list_pay);
			holder.clickConfirm = convertView.findViewById(R.id.lay_item_order_list_confirm);
			holder.clickExpress = convertView.findViewById(R.id.lay_item_order_list_express);
			holder.clickEvaluate = convertView.findViewById(R.id.lay_item_order_list_evaluate);
			holder.clickDelete = convertView.findViewById(R.id.lay_item_order_list_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		OrderInfoData orderData = mOrderList.listData.get(position);
		
		// Rows are recycled, so every optional button and the kinds label are hidden first; the
		// status switch below shows only the ones it needs.
		holder.tvKinds.setVisibility(View.GONE);
		holder.clickConfirm.setVisibility(View.GONE);
		holder.clickPay.setVisibility(View.GONE);
		holder.clickExpress.setVisibility(View.GONE);
		holder.clickEvaluate.setVisibility(View.GONE);
		holder.clickDelete.setVisibility(View.GONE);
		
		holder.tvOrderNo.setText(orderData.order.order_no); // 设置订单号码
		holder.tvReceiveTime.setText(orderData.order.ship_time); //设置到货时间
		holder.tvAmount.setText(mActivity.getString(R.string.ui_order_item_amount, orderData.order.final_amount)); // 添加订单总额
		holder.tvDeliveryType.setText(orderData.order.ship_way);// 配送方式
		
		// The pay button needs both the order id and the amount, so it uses two keyed tags.
		// Confirm, express and delete carry the order id as a plain tag, and evaluate carries the
		// whole OrderInfoData.
		holder.clickPay.setTag(R.id.item_tag_a, orderData.order.id);
		holder.clickPay.setTag(R.id.item_tag_b, orderData.order.final_amount);
		holder.clickPay.setOnClickListener(this);
		
		holder.clickConfirm.setTag(orderData.order.id);
		holder.clickConfirm.setOnClickListener(this);
		holder.clickExpress.setTag(orderData.order.id);
		holder.clickExpress.setOnClickListener(this);
		holder.clickEvaluate.setTag(orderData);
		holder.clickEvaluate.setOnClickListener(this);
		holder.clickDelete.setTag(orderData.order.id);
		holder.clickDelete.setOnClickListener(this);
		
		// 将订单中所有项的名称合并显示
		String imagePath = "";
		String productName = "";
		int productCount = 0;
		int otderItemSize = orderData.items.size();
		// The first item supplies the image, names are joined with a full-width semicolon and
		// quantities are summed. Example: items A (quantity "2") and B ("1") give "A；B", a count
		// of 3 and a kinds label of 2. A non-numeric quantity makes Integer.valueOf throw
		// NumberFormatException. An order with no items leaves the image path empty, which shows
		// the empty-URI placeholder.
		for (int i = 0; i < otderItemSize; i++) {
			OrderInfoProduct name = orderData.items.get(i);
			if (i > 0) {
				productName += "；";
			} else {
				imagePath = name.imagePath;
			}
			productCount += Integer.valueOf(name.quantity);
			productName += name.productName;
		}
		holder.tvName.setText(productName); // 设置产品名称
		holder.tvCount.setText(mActivity.getString(R.string.ui_order_item_count, productCount)); // 设置产品数量
		if (otderItemSize > 1) {
			holder.tvKinds.setText(mActivity.getString(R.string.ui_order_item_kinds, otderItemSize));
			holder.tvKinds.setVisibility(View.VISIBLE);
		}
		
		// 加载订单首个商品的图片
		ImageLoader.getInstance().displayImage(imagePath, holder.ivMain, options);
		
		// 设置订单状态
		String status = orderData.order.status;
		// Restores the saved colours before the switch; a null status string would make the String
		// switch throw NullPointerException.
		holder.tvStatusDesc.setTextColor(holder.statusColors);
		switch (status) {
		// 待付款
		case "0":
			// 按支付状态区分显示
			String payStatus = orderData.order.pay_status;
			// Within status "0", pay_status "0" shows the red unpaid label and the pay button,
			// while "1" shows the confirm button disabled.
			switch (payStatus) {
			case "0":
				holder.tvStatusDesc.setText("未支付"); // 设置订单状态描述
				holder.tvStatusDesc.setTextColor(Color.rgb(249, 99, 102)); // 设置未支付状态的显示颜色
				holder.clickPay.setVisibility(View.VISIBLE); // 显示支付按钮
				break;
			case "1":
				holder.tvStatusDesc.setText("已支付"); // 设置订单状态描述
				holder.clickConfirm.setVisibility(View.VISIBLE);
				holder.clickConfirm.setEnabled(false);
				break;
			}
			break;
		// 待发货
		case "1":
			holder.tvStatusDesc.setText("已支付");
			holder.clickConfirm.setVisibility(View.VISIBLE);
			holder.clickConfirm.setEnabled(true);
			
			//显示转态信息
			if (orderData.order.can_check_express == 1) {
				// When express tracking is available, the label changes to shipped and the express
				// button appears next to the enabled confirm button.
				holder.clickExpress.setVisibility(View.VISIBLE);
				holder.tvStatusDesc.setText("已发货");
			}
			break;
		// 已完成
		case "2":
			holder.tvStatusDesc.setText("已完成");
			holder.clickDelete.setVisibility(View.VISIBLE);
			// Completed orders show evaluate unless commented is exactly "1"; express appears only
			// when tracking is available.
			if (!orderData.order.commented.equals("1")){
				holder.clickEvaluate.setVisibility(View.VISIBLE);
			}
			if (orderData.order.can_check_express == 1) {
				holder.clickExpress.setVisibility(View.VISIBLE);
			}
			break;
		// 已取消
		case "3":
			holder.tvStatusDesc.setText("已取消");
			holder.clickDelete.setVisibility(View.VISIBLE);
			break;
		// Unknown status values leave every action button hidden.
		default:
			break;
		}
		
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Parses the order id string, so an id that is not a decimal number throws
		// NumberFormatException.
		return Long.valueOf(mOrderList.listData.get(position).order.id);
	}

	@Override
	public int getCount() {
		// A null data object, a null list and an empty list all report zero rows, so getView is
		// never called before setData supplies orders.
		if(mOrderList!=null && mOrderList.listData!=null && mOrderList.listData.size()>0) {
			return mOrderList.listData.size();
		} else {
			return 0;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 订单支付
		case R.id.lay_item_order_list_pay:
			// Reads both keyed tags set in getView, the order id and the final amount, as strings.
			PayFragment fragment = PayFragment.newInstance(v.getTag(R.id.item_tag_a).toString(),"1",v.getTag(R.id.item_tag_b).toString(),true);
			CommFragmentActivity.start(mActivity, fragment);
			HashMap<String, String> map = new HashMap<>();
			map.put("order_id", v.getTag(R.id.item_tag_a).toString());
			MobclickAgent.onEvent(mActivity, "click_orders_item_pay",map);
			break;
		// 确认收货
		case R.id.lay_item_order_list_confirm:
			// Here the order.finish request, the confirm_receipt web page and the progress dialog
			// all run from CancleDown, while OkDown only closes the dialog. The cancel and confirm
			// labels are passed in the opposite order to the delete dialog below.
			hintDialog = new MyOrderHintDialog(mActivity, R.style.CustomDialog, 
					new MyOrderHintDialog.OrderHintCallback() {
				
				@Override
				public void OkDown() {
					hintDialog.dismiss();
				}
				
				@Override
				public void CancleDown() {
					Bundle params = mAppConfig.buildRequestParams();
					params.putString("id", mCurrItemId);
					mApiClient.invoke("order.finish", params, OrderListAdapter.this);
					// show web page
					Bundle param = mAppConfig.buildRequestParams();
					param.putString("order_id", mCurrItemId);
					
					CommWebFragment fragment = CommWebFragment.newInstance(
								DeviceInfo.buildPageUrl(mApiClient.getEnv().getBaseUrl(),"apph5","confirm_receipt",param),
								"确认收货",
								"ConfirmReceipt",
								false
							);
					
					CommFragmentActivity.start(mActivity, fragment);
					
					pDialog = new ProgressDialog(mActivity);
					pDialog.setMessage("正在更新订单状态...");//定义提示信息
				    pDialog.setCanceledOnTouchOutside(false);
				    pDialog.show();
				    
				    hintDialog.dismiss();
				}
			}, "您确定要收货吗？", 
			mActivity.getString(R.string.ui_common_cancel),
			mActivity.getString(R.string.ui_common_confirm)
			);
			
			hintDialog.setCancelable(false);
			hintDialog.show();
			// Set right after the dialog is shown, before the user can answer, so the callbacks
			// use this row's id.
			mCurrItemId = v.getTag().toString();
			HashMap<String, String> maps = new HashMap<>();
			maps.put("order_id",mCurrItemId);
			MobclickAgent.onEvent(mActivity, "click_orders_item_receive",maps);
			break;
			
			
		// shows web
		case R.id.lay_item_order_list_express:
			// The express page URL is built from the API environment's base URL, the common
			// request parameters and this order id.
			Bundle params = mAppConfig.buildRequestParams();
			params.putString("order_id", (String)v.getTag());
			
			String url = DeviceInfo.buildPageUrl(mApiClient.getEnv().getBaseUrl(),"apph5","order_express_info",params);
			CommWebFragment webFragment = CommWebFragment.newInstance(url,
					mActivity.getString(R.string.ui_order_express_title),
					"ExpressInfo",
					false
					);
			CommFragmentActivity.start(mActivity, webFragment);
			HashMap<String, String> tmpMap = new HashMap<>();
			tmpMap.put("order_id", (String)v.getTag());
			MobclickAgent.onEvent(mActivity, "click_orders_item_express",tmpMap);
			break;
		// 评论订单
		case R.id.lay_item_order_list_evaluate:
			// The evaluate tag is the whole OrderInfoData, which the comment screen takes as its
			// input.
			OrderInfoData data = (OrderInfoData) v.getTag();
			
			CommFragmentActivityOld.startAddOrderComment(mActivity, data);
			//订单友盟统计
			HashMap<String, String> order = new HashMap<>();
			order.put("order_id", data.order.id);
			MobclickAgent.onEvent(mActivity, "click_orders_item_comment", order);
			break;
		// 删除订单
		case R.id.lay_item_order_list_delete:
			// Here OkDown sends order.delete and opens the progress dialog; CancleDown only closes
			// the dialog.
			hintDialog = new MyOrderHintDialog(mActivity, R.style.CustomDialog, 
					new MyOrderHintDialog.OrderHintCallback() {
				
				@Override
				public void OkDown() {
					Bundle params = mAppConfig.buildRequestParams();
					params.putString("id", mCurrItemId);
					mApiClient.invoke("order.delete", params, OrderListAdapter.this);
					
					pDialog = new ProgressDialog(mActivity);
					pDialog.setMessage("正在更新订单状态...");//定义提示信息
				    pDialog.setCanceledOnTouchOutside(false);
				    pDialog.show();
				    
					hintDialog.dismiss();
				}
				
				@Override
				public void CancleDown() {
					hintDialog.dismiss();
				}
			}, "您确定要删除订单吗？", 
			mActivity.getString(R.string.ui_common_confirm),
			mActivity.getString(R.string.ui_common_cancel)
			);
			hintDialog.setCancelable(false);
			hintDialog.show();
			mCurrItemId = v.getTag().toString();
			HashMap<String, String> map2 = new HashMap<>();
			map2.put("order_id", mCurrItemId);
			MobclickAgent.onEvent(mActivity, "click_orders_item_delete",map2);
			break;


		}
		
	}

	public void onApiRequestCancel() {
	}

	@Override
	public void onComplete(String api, JSONObject result) {
		// Closes the progress dialog opened when the request was sent, then has the fragment
		// reload the list, so a new status or a deleted order shows.
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
		mFragment.refreshOrderList();
	}

	@Override
	public void onApiError(String api, ApiError2 error) {
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
		// Shows the server error as "code:message" and does not reload the list.
		mActivity.showToast(error.getCode()+":"+error.getMessage());
	}

	@Override
	public void onException(String api, Exception e) {
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
		// Only logs the stack trace; nothing is shown to the user.
		Log.e(TAG, Log.getStackTraceString(e));
	}

	@Override
	public void onProgressUpdate(String api, String obj, int progress) {
	}

	@Override
	public void onImageLoaded(String imageUrl, Bitmap bitmap) {
		// Finds the row image by a tag equal to the URL. Clearing the tag afterwards stops a later
		// load of the same URL from matching that view again. setListView must have been called
		// first.
		ImageView imageView = (ImageView)mCurrListView.findViewWithTag(imageUrl);
		if (imageView != null) {
			imageView.setImageBitmap(bitmap);
			imageView.setTag("");
		}
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById; statusColors holds the status
	 * label's original colours.
	 */
	static class ViewHolder
	{
		TextView tvOrderNo;
		TextView tvStatusDesc;
		TextView tvDeliveryType;
		TextView tvReceiveTime;
		TextView tvName;
		TextView tvAmount;
		TextView tvCount;
		TextView tvKinds;
		ColorStateList statusColors;

		View clickPay;
		View clickConfirm;
		View clickExpress;
		View clickEvaluate;
		View clickDelete;
		
		ImageView ivMain;
	}
	
	// 列表图片的显示配置
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.defaultplace)
	.showImageForEmptyUri(R.drawable.defaultplace)
	.showImageOnFail(R.drawable.defaultplace)
	.cacheInMemory()
	.cacheOnDisc()
	.displayer(new RoundedBitmapDisplayer(5))
	.build();
}
