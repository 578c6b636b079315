/*
 * Plain holder for one order record with every field kept as a String; Order is a non-static inner
 * class, so it needs an enclosing VouchersData.
 */
package com.syvenex.Coupon;

/*
 * 储值类抵扣券对象
 */
public class VouchersData {
	public Order order;

	public class Order {
		public String id;
		public String order_no;
		public String user_id;
		public String coupon_type;
		public String coupon_id;
		public String channel_no;
		public String price;
		public String final_amount;
		public String pay_type;
		public String quantity;
		public String status;
		public String created_at;
	}
}
