/*
 * Holds the title, description, id, link and image used to share a coupon, copied straight from an
 * API response.
 */
package com.ralririo.member;

import com.fenvatix.common.json.ApiResponse;

public class ShareCouponData {
	public final String TAG = "com.ralririo.member.ShareCouponData";
	public String title;
	public String description;
	public String uc_id;
	public String url;
	public String image;
	/**
	 * data must not be null, since it is read at once without a check.
	 */
	public static ShareCouponData parser(ApiResponse data) {
		ShareCouponData dta = new ShareCouponData();
		dta.title = data.getString("title");
		dta.description = data.getString("description");
		dta.uc_id = data.getString("uc_id");
		dta.url = data.getString("url");
		dta.image = data.getString("image");
		return dta;
	}
}
