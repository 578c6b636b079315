/*
 * Turns a response's "brands" array into a ValidBrandItemList, with one ValidBrandItemData per
 * element in array order.
 */
package com.ralririo.coupon;

import com.ralririo.base.BaseListData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

public class ValidBrandItemList extends BaseListData<ValidBrandItemData> {
	
	public ValidBrandItemList() {
		
	}
	
	public final String listName = "com.ralririo.coupon.ValidBrandItemList";
	
	/**
	 * A null response, or a "brands" array that is missing or has no elements, yields null rather
	 * than an empty list; elements the item parser rejects are skipped.
	 */
	public static ValidBrandItemList parser(ApiResponse object) {
		ValidBrandItemList list = null;
		if(object == null){
			return list;
		}
		JsonArrayWrapper array  =	object.getArray("brands");
		if(array == null || array.size() < 1 ){
			return list;
		}
		
		list = new ValidBrandItemList();
		for(int i= 0, size = array.size(); i < size; i++){
			ApiResponse object1 = (ApiResponse) array.get(i);
			ValidBrandItemData model = ValidBrandItemData.parser(object1);
			if(model != null) list.addItem(model);
		}
		return list;
	}
}
