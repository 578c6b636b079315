/*
 * Splits a coupon response into valid and invalid lists by parsing each element of the valid_ucs
 * and invalid_ucs arrays with CouponData.parser.
 */
package com.ralririo.cart;

import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

import java.util.ArrayList;

public class CouponDatas {
	public ArrayList<CouponData> valid_ucs = new ArrayList<CouponData>();
	public ArrayList<CouponData> invalid_ucs = new ArrayList<CouponData>();

	public static CouponDatas parser(ApiResponse object) {
		if (object == null) {
			return null;
		}
		CouponDatas datas = new CouponDatas();
		JsonArrayWrapper valid = object.getArray("valid_ucs");
		JsonArrayWrapper invalid = object.getArray("invalid_ucs");
		// A missing array leaves its list empty, not null. Each element is cast to ApiResponse, so
		// an element of another type throws ClassCastException. Entries that parse to null are
		// skipped.
		if (valid != null) {
			for (int i = 0; i < valid.size(); i++) {
				ApiResponse object1 = (ApiResponse) valid.get(i);
				CouponData item = CouponData.parser(object1);
				if (item != null) {
					datas.valid_ucs.add(item);
				}
			}
		}
		if (invalid != null) {
			for (int i = 0; i < invalid.size(); i++) {
				ApiResponse object2 = (ApiResponse) invalid.get(i);
				CouponData item = CouponData.parser(object2);
				if (item != null) {
					datas.invalid_ucs.add(item);
				}
			}
		}
		return datas;
	}
}
