/*
 * Sends the order requests: the paged order list, order detail, confirm receipt, and cancel order.
 * Each method encodes its parameters into a UTF-8 query body, stores the caller's Handler and tag
 * in a RequestTag, and posts with a token under its own PadMessage id. The base class's onMessage
 * later calls parseResponse with that id. 601 gives a list model, 602 gives the model read from
 * the "order" object, and 605 and 608 reach the default case, so they deliver null data.
 */
package com.fenvatix.net.request;

import android.os.Handler;

import com.ralririo.order.OrderInfoData;
import com.ralririo.order.OrderInfoListData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.net.http.HttpTask;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.net.login.RequestUtils;
import com.fenvatix.net.url.OrderApi;
import com.lanrilix.app.baseActivity.ActivityHost;

import java.io.UnsupportedEncodingException;

/**
 * 我的订单
 */
public class OrderRequests extends BaseNetRequest {

	/**
	 * Holds a class-name string.
	 */
	public final String helperName = "com.fenvatix.net.NetResponseHelp.OrderNetResponseHelp";

	public OrderRequests(ActivityHost myactivity) {
		super(myactivity);
	}
	/**
	 * 订单列表
	 * @param handler
	 * @param tag
	 * @param requst
	 */
	public HttpTask getOrderList(Handler handler, Object tag, OrderListParams requst) {
		byte[] body = null;
		try {
			// The four names and values are matched by position. page comes from PageParams, which
			// defaults to 1, while status has no default and payStatus and shipStatus default to
			// "".
			body = RequestUtils.buildQuery(context,new String[]{"page","status","pay_status","ship_status"}
			, new String[]{requst.page + "", requst.status,requst.payStatus,requst.shipStatus}).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Id 601 selects OrderInfoListData.parser when the reply is parsed.
		PadMessage imessage = new PadMessage(601);
		RequestTag tagData = new RequestTag();
		tagData.handler = handler;
		tagData.tag = tag;
		imessage.requestTag = tagData;
		return netControl.postWithToken(OrderApi.orderListUrl(context), this, body, imessage);
	}
	/**
	 * 订单详情
	 * @param handler
	 * @param tag
	 * @param order_id
	 */
	public HttpTask getOrderDetail(Handler handler, Object tag, String order_id) {
		byte[] body = null;
		try {
			body = RequestUtils.buildQuery(context,new String[]{"id"}, new String[]{order_id}).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Id 602 shares the "order" sub-object path with 603 in parseResponse.
		PadMessage imessage = new PadMessage(602);
		RequestTag tagData = new RequestTag();
		tagData.handler = handler;
		tagData.tag = tag;
		imessage.requestTag = tagData;
		return netControl.postWithToken(OrderApi.orderInfoUrl(context), this, body, imessage);
	}
	public HttpTask confirmReceipt(Handler handler, Object tag, String order_id) {
		byte[] body = null;
		try {
			body = RequestUtils.buildQuery(context,new String[]{"id"}, new String[]{order_id}).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Id 605 has no case in parseResponse, so a success reply delivers only the tag with null
		// data; the caller goes by arg2 998.
		PadMessage imessage = new PadMessage(605);
		RequestTag tagData = new RequestTag();
		tagData.handler = handler;
		tagData.tag = tag;
		imessage.requestTag = tagData;
		return netControl.postWithToken(OrderApi.orderFinishUrl(context), this, body, imessage);
	}
	public HttpTask cancelOrder(Handler handler, Object tag, String order_id) {
		byte[] body = null;
		try {
			body = RequestUtils.buildQuery(context,new String[]{"id"}, new String[]{order_id}).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Id 608 also falls to the default case, so data is null on success.
		PadMessage imessage = new PadMessage(608);
		RequestTag tagData = new RequestTag();
		tagData.handler = handler;
		tagData.tag = tag;
		imessage.requestTag = tagData;
		return netControl.postWithToken(OrderApi.orderCancelUrl(context), this, body, imessage);
	}
	/**
	 * 请求参数
	 */
	public static class OrderListParams extends PageParams{
		/**
		 * 订单状态
		 */
		public String status;
		public String payStatus = "";
		public String shipStatus = "";
	}
	
	@Override
	protected void parseResponse(ApiResponse json,NetResponse response,int requestType){
		
		switch (requestType) {
		case 601:{
			response.data = OrderInfoListData.parser(json);
			break;
		}
		case 602:
		case 603:{
			// Detail replies wrap the order in an "order" object, and the parser is given that
			// object rather than the whole payload.
			ApiResponse order = json.getObject("order");
			response.data = OrderInfoData.parser(order);
			break;
		}
		case 604:
		case 606:{
			// Only this case checks json for null before reading it; here the result is the
			// "params" string.
			if (json != null) {
				response.data = json.getString("params");
			}
			break;
		}
		default:	
			break;
		}
	}
}
