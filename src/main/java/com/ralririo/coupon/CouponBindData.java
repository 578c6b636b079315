/*
 * Reads a coupon-binding response into a flat object whose fields copy the strings of its nested
 * "coupon" object, amount and price included.
 */
package com.ralririo.coupon;

import com.fenvatix.common.json.ApiResponse;

public class CouponBindData {
	
	public CouponBindData() {
	}
	
	public final String TAG = "com.ralririo.coupon.CouponBindData";
	
	public String coupon_name;
	public String image_path;
	public String amount;  //优惠券面值
	public String valid_from;
	public String valid_to;
	public String price;   //绑定价格
	
	/**
	 * Returns null both for a null response and for one without a "coupon" object, so callers must
	 * null-check before reading any field.
	 */
	public static CouponBindData parser(ApiResponse object) {
		CouponBindData data = null;
		if (object == null) {
			return data;
		}
		ApiResponse objectCoupon = object.getObject("coupon");
		if (objectCoupon == null) {
			return data;
		}
		data = new CouponBindData();
		data.coupon_name = objectCoupon.getString("coupon_name");
		data.image_path = objectCoupon.getString("image_path");
		data.amount = objectCoupon.getString("amount");
		data.price = objectCoupon.getString("price");
		
		data.valid_from = objectCoupon.getString("valid_from");
		data.valid_to = objectCoupon.getString("valid_to");
		return data;
	}
}
