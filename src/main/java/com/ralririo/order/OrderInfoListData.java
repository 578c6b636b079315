/*
 * Builds pages of orders from responses holding an orders array and a has_next flag. The
 * one-argument parser starts a new list; the two-argument one appends another page to an existing
 * list and overwrites next_page with the latest flag.
 */
package com.ralririo.order;

import com.ralririo.base.BaseListData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

public class OrderInfoListData extends BaseListData<OrderInfoData> {
	public final String TAG = "com.ralririo.order.OrderInfoListData";
	public static OrderInfoListData parser(ApiResponse data) {
		if (data == null) {
			return null;
		}
		OrderInfoListData orderList = new OrderInfoListData();
		orderList.next_page = data.getBoolean("has_next");
		JsonArrayWrapper childData = data.getArray("orders");
		if (childData == null || childData.size() < 1) {
			return orderList;
		}
		for (int i = 0; i < childData.size(); i++) {
			ApiResponse itemBean = (ApiResponse) childData.get(i);
			OrderInfoData item = OrderInfoData.parser(itemBean);
			// An order whose items fail to parse arrives here as null and is passed to addItem as
			// is.
			orderList.addItem(item);
		}
		return orderList;
	}

	public static OrderInfoListData parser(OrderInfoListData data, ApiResponse recive) {
		if (recive == null) {
			// A null response leaves the list and its next_page unchanged; data must be non-null
			// whenever recive is not.
			return data;
		}
		data.next_page = recive.getBoolean("has_next");
		JsonArrayWrapper childData = recive.getArray("orders");
		if (childData == null || childData.size() < 1) {
			return data;
		}
		for (int i = 0; i < childData.size(); i++) {
			ApiResponse itemBean = (ApiResponse) childData.get(i);
			OrderInfoData item = OrderInfoData.parser(itemBean);
			data.addItem(item);
		}
		return data;
	}

}
