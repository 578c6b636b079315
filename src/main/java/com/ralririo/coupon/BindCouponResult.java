package com.ralririo.coupon;

import com.fenvatix.common.json.ApiResponse;

import java.io.Serializable;

/**
 * Reply of a coupon or card bind (coupon?action=bind). needId is the id of the bound coupon, which
 * the bind success page is opened with. Serializable, because it goes back to the caller in an
 * Intent extra.
 */
public class BindCouponResult implements Serializable {

	public String needId;

	/**
	 * Reads data.coupon.id. Returns null when the input or its nested "coupon" object is absent.
	 */
	public static BindCouponResult parser(ApiResponse object) {
		if (object == null) {
			return null;
		}
		ApiResponse objectCoupon = object.getObject("coupon");
		if (objectCoupon == null) {
			return null;
		}
		BindCouponResult result = new BindCouponResult();
		result.needId = objectCoupon.getString("id");
		return result;
	}
}
