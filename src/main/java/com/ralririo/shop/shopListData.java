/*
 * Parses a shop list response into the paging flag, the total, an optional more_shops list and the
 * main items from shops, passing each element to shopItemData.parser. more_shops stays null when
 * that array is absent or empty. The shops entries go through addItem in array order.
 */
package com.ralririo.shop;

import com.ralririo.base.BaseListData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

import java.util.ArrayList;

public class shopListData extends BaseListData<shopItemData> {
	
	public final String TAG = "com.ralririo.shop.shopListData";
	// 总数
	public int total ; 
	// 更多的分店
	public  ArrayList<shopItemData>  more_shops;
	
	public shopListData() {
	}
	
	public static shopListData parser(ApiResponse result) {
		if (result == null) return null;
		shopListData itemList = new shopListData();
		itemList.next_page = result.getBoolean("has_next");
		itemList.total = (int) result.getLong("total");
		JsonArrayWrapper Otherarray = result.getArray("more_shops");
		if(Otherarray !=null && Otherarray .size() >0){
			int otherLength = Otherarray.size();
			ApiResponse morejson ;
			shopItemData itMore = null ;
			itemList.more_shops = new ArrayList<shopItemData>(); 
			for(int i=0;i<otherLength;i++){
				 morejson =(ApiResponse) Otherarray.get(i) ;
				// parser returns null only for a null element, and that null would still be added
				// to the list.
				itMore= shopItemData.parser(morejson);
				itemList.more_shops.add(itMore);
			}
			
		}

		JsonArrayWrapper array = result.getArray("shops");
		if (array!=null && array.size()>=1) {
			int length = array.size();
			for (int i = 0; i < length; i++) {
				ApiResponse object = (ApiResponse) array.get(i);
				shopItemData data = shopItemData.parser(object);
				// Items from shops go into the base list, while more_shops is kept apart in its
				// own field.
				itemList.addItem(data);
			}
		}
		return itemList;
	}
}
