/*
 * Holds coupon share content: image URL, title, text, channel and target URL, all strings.
 */
package com.syvenex.main;



public class ShareData {
	
	public GiveCouponShare give_coupon_share;
	
	public class GiveCouponShare{
		
		public String img_url;
		
		public String title;
		
		public String content;
		
		public String channel;
		
		public String target_url;
		
	}

}
