/*
 * Turns a paged comment response into a list object. It copies has_next, total and avg_score, then
 * parses each element of the comments array with CommontItemData.parser and adds the results in
 * array order.
 */
package com.ralririo.productCommon;

import com.ralririo.base.BaseListData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

public class CommonItemListData extends BaseListData<CommontItemData> {

	public final String TAG = "com.ralririo.productCommon.CommonItemListData";

	public CommonItemListData() {
	}

	public static CommonItemListData parser(ApiResponse result) {
		if (result == null)
			return null;
		CommonItemListData itemList = new CommonItemListData();
		itemList.next_page = result.getBoolean("has_next");
		// The cast from long to int keeps only the low 32 bits, so a total above Integer.MAX_VALUE
		// would wrap.
		itemList.total = (int) result.getLong("total");
		itemList.avg_score = result.getString("avg_score");
		JsonArrayWrapper commentArray = result.getArray("comments");
		if (commentArray != null && commentArray.size() >= 1) {
			int length = commentArray.size();
			for (int i = 0; i < length; i++) {
				ApiResponse img = (ApiResponse) commentArray.get(i);
				CommontItemData data = CommontItemData.parser(img);
				itemList.addItem(data);
			}
		}
		return itemList;
	}
}
