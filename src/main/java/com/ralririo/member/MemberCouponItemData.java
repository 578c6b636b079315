/*
 * Holds one coupon owned by a member, filled field by field from an API response object whose keys
 * match the field names. The static parser is the only place fields are set from response data,
 * and getPhotoUrl then hands the coupon image to code that works through the BaseItemData type.
 */
package com.ralririo.member;

import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.ApiResponse;

public class MemberCouponItemData extends BaseItemData {
	public final String TAG = "com.ralririo.member.CouponItemData";
	public String id;//优惠券id
	public String buyer_id;//用户id
	public String owner_id;
	public String coupon_order_id;//订单id
	public String coupon_id;//优惠券类别id
	public String coupon_no;//优惠券号
	public String coupon_name;//优惠券名称
	public String rule;//优惠券说明
	public String image_path;//图片
	public String amount;//优惠
	public String market_price;
	public String price;//优惠券价格
	public String type;//优惠券类别
	public String min_order_amount;//最低消费
	public String valid_from;//有效日期从
	public String valid_to;//有效日期止
	public String order_id;//订单id
	public String status;//状态
	public String msg;//说明
	public String created_at;//发行时间
	public String used_at;//消费时间
	public String password;
	public int is_expired;//已过期
	/**
	 * Not read from the response: it starts false and parser leaves it untouched.
	 */
	public boolean showTag;
	/**
	 * Returns null for a null response; otherwise every key is copied as a string, with no check
	 * on its format.
	 */
	public static MemberCouponItemData parser(ApiResponse data) {
		if (data == null) {
			return null;
		}
		MemberCouponItemData item = new MemberCouponItemData();
		item.id = data.getString("id");
		item.buyer_id = data.getString("buyer_id");
		item.owner_id = data.getString("owner_id");
		
		item.coupon_order_id = data.getString("coupon_order_id");
		item.coupon_id = data.getString("coupon_id");
		item.coupon_no = data.getString("coupon_no");
		item.coupon_name = data.getString("coupon_name");
		item.rule = data.getString("rule");
		item.image_path = data.getString("image_path");
		item.amount = data.getString("amount");
		
		item.market_price = data.getString("market_price");
		item.price = data.getString("price");
		item.type = data.getString("type");
		item.min_order_amount = data.getString("min_order_amount");
		item.valid_from = data.getString("valid_from");
		item.valid_to = data.getString("valid_to");
		
		item.order_id = data.getString("order_id");
		item.status = data.getString("status");
		item.msg = data.getString("msg");
		item.created_at = data.getString("created_at");
		item.used_at = data.getString("used_at");
		item.password = data.getString("password");
		
		// The long is narrowed to int by a plain cast, which keeps only the low 32 bits; a small
		// value such as 1 stays 1.
		item.is_expired = (int) data.getLong("is_expired");
		
		return item;
	}

	/**
	 * Returns the image_path that parser read, as is, rather than building a URL from it.
	 */
	@Override
	public String getPhotoUrl() {
		return image_path;
	}

}
