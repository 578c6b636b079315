/*
 * Gson model for the coupons response: the coupon list plus total, page count and has-next fields,
 * with each coupon's fields held by the inner Memberdata.
 */
package com.syvenex.member;

import java.util.List;

public class MemberData {
	
	public List<Memberdata> coupons;
	public int total;
	public int total_page;
	public boolean has_next;
	
	public class Memberdata {
		public String market_price;
		public String price;
		public String amount;
		public String image_path;
		public String id;
		public String activity_id;
		public String min_order_amount;
		public String type;
		public String coupon_id;
		public String coupon_name;
		public String coupon_no;
		public String password;
		/**
		 * The adapter reads "1" as used and "2" as being gifted.
		 */
		public String status;
		public String promotion_id;
		public String coupon_order_id;
		public String owner_id;
		public String buyer_id;
		public String order_id;
		public String created_at;
		public String valid_from;
		public String valid_to;
		public String used_at;
		/**
		 * 1 marks the coupon expired; only 0 lets a tap open its details.
		 */
		public int is_expired;
		public String rule;
		public String msg;
	}
	
}
