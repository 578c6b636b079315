/*
 * Turns the coupons array of an API response into a list of coupon items, one MemberCouponItemData
 * per array element, in array order.
 */
package com.ralririo.member;

import com.ralririo.base.BaseListData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

public class MemberCouponList extends BaseListData<MemberCouponItemData> {
	public final String TAG = "com.ralririo.member.MemberCouponList";

	public static MemberCouponList parser(ApiResponse data) {
		if (data == null) {
			return null;
		}
		MemberCouponList couponList = new MemberCouponList();
		JsonArrayWrapper childData = data.getArray("coupons");
		// A missing or empty array yields an empty list rather than null, so callers see null only
		// for a null response.
		if (childData == null || childData.size() < 1) {
			return couponList;
		}
		for (int i = 0; i < childData.size(); i++) {
			ApiResponse itemBean = (ApiResponse) childData.get(i);
			MemberCouponItemData item = MemberCouponItemData.parser(itemBean);
			couponList.addItem(item);
		}
		return couponList;
	}

}
