/*
 * Builds a coupon list from a response's "coupons" array by parsing each element with
 * CouponItemData.parser.
 */
package com.ralririo.coupon;

import com.ralririo.base.BaseListData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

public class CouponItemList extends BaseListData<CouponItemData> {
	
	public CouponItemList() {
		
	}
	
	public final String listName = "com.ralririo.coupon.CouponItemLIist";
	
	/**
	 * Gives null, not an empty list, when the response is null or "coupons" is missing or empty;
	 * null items are dropped rather than added.
	 */
	public static CouponItemList parser(ApiResponse object) {
		CouponItemList list = null;
		if(object == null){
			return list;
		}
		JsonArrayWrapper array  =	object.getArray("coupons");
		if(array == null || array.size() < 1 ){
			return list;
		}
		
		list = new CouponItemList();
		for(int i= 0, size = array.size(); i < size; i++){
			ApiResponse object1 = (ApiResponse) array.get(i);
			CouponItemData model = CouponItemData.parser(object1);
			if(model != null) list.addItem(model);
		}
		return list;
	}
	
}
