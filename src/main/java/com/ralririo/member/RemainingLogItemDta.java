/*
 * Parses one wallet log entry from an API response, turning amount into a float and shortening
 * created_at to a date only.
 */
package com.ralririo.member;

import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RemainingLogItemDta extends BaseItemData {
	public final String TAG = "com.ralririo.member.RemainingLogItemDta";
	public String id;
	public String user_id;
	public String order_id;
	public String user_coupon_id;
	public String price;
	public float amount;
	public String remain_money;
	public String msg;
	public String created_at;
	public static RemainingLogItemDta parser(ApiResponse data) {
		if (data == null) {
			return null;
		}
		RemainingLogItemDta dta = new RemainingLogItemDta();
		dta.id = data.getString("id");
		dta.user_id = data.getString("user_id");
		dta.order_id = data.getString("order_id");
		dta.user_coupon_id = data.getString("user_coupon_id");
		dta.price = data.getString("price");
		String price = data.getString("amount");
		// Float.parseFloat throws on null or non-numeric text; the empty catch leaves amount at
		// its default 0.0f, so "12.50" gives 12.5f but a missing amount gives 0.
		try {
			dta.amount = Float.parseFloat(price);
		}catch (Exception e){
		}
		dta.remain_money = data.getString("remain_money");
		dta.msg = data.getString("msg");
		dta.created_at = data.getString("created_at");
		// If the timestamp parses, it is rewritten as yyyy-MM-dd in the default time zone,
		// dropping the time of day; otherwise the raw string is kept.
		Date date=  CommonUtils.parseDateTime(dta.created_at);
		if(date != null){
			SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd");
			dta.created_at = dateformat1.format(date);
		}
		return dta;
	}

}
