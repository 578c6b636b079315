/*
 * Turns a friends response into a list: parser returns null for a null response, otherwise adds
 * one FriendItemData per "friends" element and one FriendMemorialData per "anniversary_types"
 * element, each in array order; a missing array just adds nothing. getFirend_gift_url reads a
 * single link string from the same response.
 */
package com.ralririo.friend;

import com.ralririo.base.BaseListData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

public class FriendListData extends BaseListData<FriendItemData> {
	public final String TAG = FriendListData.class.getName();
	public FriendListData() {
		super( );
	}

	public static String getFirend_gift_url(ApiResponse object) {
		String firend_gift_url = object.getString("firend_gift_url"); // 获取跳转连接
		return firend_gift_url;
	}

	public static FriendListData  parser(ApiResponse object) {
		if (object == null) {
			return  null;
		}
		JsonArrayWrapper array = object.getArray("friends");
		FriendListData list = new FriendListData( );
		FriendItemData temp = null;
		if(array != null){
			for (int i = 0 ; i < array.size(); i++) {
				ApiResponse object1 = (ApiResponse) array.get(i);
				// (int)(Math.random() * 3) yields 0, 1 or 2, e.g. 0.72 * 3 = 2.16 truncates to 2.
				int random = (int) (Math.random( ) * 3);
				temp  = FriendItemData.parser(object1,random);
				list.addItem(temp);
			}
		}
		//解析list
		JsonArrayWrapper anniversary_types = object.getArray("anniversary_types");
		FriendMemorialData tempData = null;
		if(anniversary_types != null){
			for (int i = 0 ; i < anniversary_types.size(); i++) {
				ApiResponse object2 = (ApiResponse) anniversary_types.get(i);
				tempData = FriendMemorialData.parser(object2);
				list.addMemorialData(tempData);
			}
		}
		return  list;
	}
}
