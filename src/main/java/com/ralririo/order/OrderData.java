/*
 * Holds one order as parsed from an API response and lets it pass between Android components as a
 * Parcelable. parser copies each key into a string field and also derives a few values: isBrea
 * from the order type, showNotify from notify, and dateStr and WeekStr from the shipping date.
 * writeToParcel and CREATOR move a fixed subset of the fields, 39 strings and one int, in the same
 * order, so only that subset survives a round trip; the derived values and several later amounts
 * are left at their defaults after unparceling.
 */
package com.ralririo.order;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.lib.date.OrderDateUtils;

import java.util.Date;

public class OrderData implements Parcelable {
	public final String TAG = "com.ralririo.order.OrderData";
	
	public String id;//订单id
	public String order_no;//订单编号
	public String order_type;//订单类型
	public String buyer_id;//买家id
	public String status;//状态
	public String pay_type;//支付方式
	public String pay_status;//支付状态
	public String ship_status;//发货状态
	public String ship_amount;//运费
	public String total_amount;//总价
	public String final_amount;//实际支付金额
	public String user_money_paid;//使用余额支付的金额
	public String coupon_id;//优惠券id
	public String coupon_paid;//优惠券优惠的金额
	public String point_paid;//积分支付的金额
	public String ship_type;//配送方式
	public String name;//买家姓名
	public String province;//省份
	public String city;//城市
	public String area;//地区
	public String addr;//详细地址
	public String zip;//邮编
	public String phone;//手机号码
	public String take_shop_id;//自提id
	public String take_shop_name;//自提name
	public String ship_date;//配送时间
	public String ship_way;//物流公司
	public String product_price;//商品价格
	public String ship_time;//配送时间
	public String ship_time_text;//配送时间文本
	public String buyer_msg;//买家留言
	public String seller_msg;//卖家留言
	public String point;//积分
	public String commented;//是否已评论
	public String created_at;//下单时间
	public String updated_at;//修改时间
	public String paid_at;//支付时间
	public String finished_at;//完成时间
	public String notify;//是否需要提示
	public String channel_no;
	/**
	 * Filled only by parser, from ship_date through OrderDateUtils; null when that date does not
	 * parse.
	 */
	public String dateStr;
	public String WeekStr;
	public String comment_at;
	public String orderContact;//订单联系电话
	public String charges_amount;
	public String has_insurance;
	public String user_red_paid;
	public String promotion_paid;
	public String benifit_amount;
	/**
	 * Derived flags set by parser; neither is written to the parcel, so both read false on a copy
	 * built by CREATOR.
	 */
	public boolean showNotify;
	public boolean isBrea;
	/**
	 * Kept as int from the response's long value and parcelled as the final int after all strings.
	 */
	public int can_check_express;
	/**
	 * Returns null only for a null response; otherwise copies every key and then derives the flags
	 * and date text from the copied strings, so each derived value follows the field it is read
	 * from.
	 */
	public static OrderData parser(ApiResponse data) {
		if (data == null) {
			return null;
		}
		OrderData order = new OrderData();
		order.id			= data.getString("id");
		order.order_no		= data.getString("order_no");
		order.order_type	= data.getString("order_type");
		// TextUtils.equals compares null-safely, so a null or any other type gives false; only the
		// exact string "2" sets isBrea to true.
		order.isBrea		= TextUtils.equals(order.order_type,"2");
		order.buyer_id		= data.getString("buyer_id");
		order.status			= data.getString("status");
		order.pay_type		= data.getString("pay_type");
		order.pay_status		= data.getString("pay_status");
		order.ship_status		= data.getString("ship_status");
		
		order.ship_amount			= data.getString("ship_amount");
		order.total_amount			= data.getString("total_amount");
		order.final_amount			= data.getString("final_amount");
		order.user_money_paid			= data.getString("user_money_paid");
		order.coupon_id				= data.getString("coupon_id");
		order.coupon_paid			= data.getString("coupon_paid");
		order.point_paid			= data.getString("point_paid");
		order.ship_type				= data.getString("ship_type");
		
		order.name		= data.getString("name");
		order.province			= data.getString("province");
		order.city			= data.getString("city");
		order.area		= data.getString("area");
		
		order.addr			= data.getString("addr");
		order.zip		= data.getString("zip");
		order.phone			= data.getString("phone");
		order.take_shop_id			= data.getString("take_shop_id");
		order.take_shop_name				= data.getString("take_shop_name");
		order.ship_date			= data.getString("ship_date");
		order.ship_way				= data.getString("ship_way");
		
		order.product_price				= data.getString("product_price");
		// A plain cast to int keeps only the low 32 bits of the long; small values such as 0 or 1
		// pass unchanged.
		order.can_check_express				= (int) data.getLong("can_check_express");
		
		order.user_red_paid = data.getString("user_red_paid");
		order.promotion_paid = data.getString("promotion_paid");
		order.benifit_amount = data.getString("benifit_amount");
		// dateStr and WeekStr depend on ship_date, so they are computed after ship_date is read;
		// when parseDate returns null both stay null.
		Date date = OrderDateUtils.parseDate(order.ship_date);
		if(date != null){
			order.dateStr = OrderDateUtils.formatDate(date);
			order.WeekStr = OrderDateUtils.formatWeek(date);
		}
		order.ship_time				= data.getString("ship_time");
		order.ship_time_text				= data.getString("ship_time_text");
		order.buyer_msg		= data.getString("buyer_msg");
		order.seller_msg		= data.getString("seller_msg");
		
		order.point = data.getString("point");
		order.commented		= data.getString("commented");
		order.created_at		= data.getString("created_at");
		order.updated_at		= data.getString("updated_at");
		order.paid_at		= data.getString("paid_at");
		order.finished_at		= data.getString("finished_at");
		order.notify		= data.getString("notify");
		// Only the exact string "1" turns showNotify on; "0", null or any other text leaves it
		// false.
		order.showNotify = TextUtils.equals(order.notify,"1");
		order.channel_no		= data.getString("channel_no");
		// The contact number comes from the buyer_phone key, not from a key named after the field.
		order.orderContact		= data.getString("buyer_phone");
		order.charges_amount  = data.getString("charges_amount");
		order.has_insurance   = data.getString("has_insurance");
		return order;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id			);
		dest.writeString(order_no		);
		dest.writeString(order_type	);
		dest.writeString(buyer_id		);
		dest.writeString(status			);
		dest.writeString(pay_type		);
		dest.writeString(pay_status		);
		dest.writeString(ship_status		);
		dest.writeString(ship_amount			);
		dest.writeString(total_amount			);
		dest.writeString(final_amount			);
		dest.writeString(user_money_paid			);
		dest.writeString(coupon_id				);
		dest.writeString(coupon_paid			);
		// point_paid is not written between coupon_paid and ship_type, and CREATOR skips it too,
		// so the two sequences stay aligned.
		dest.writeString(ship_type				);
		dest.writeString(name		);
		dest.writeString(province			);
		dest.writeString(city			);
		dest.writeString(area		);
		dest.writeString(addr			);
		dest.writeString(zip		);
		dest.writeString(phone			);
		dest.writeString(take_shop_id			);
		dest.writeString(take_shop_name				);
		dest.writeString(ship_date			);
		dest.writeString(ship_way				);
		dest.writeString(product_price				);
		dest.writeString(ship_time				);
		dest.writeString(ship_time_text				);
		dest.writeString(buyer_msg		);
		dest.writeString(seller_msg		);
		dest.writeString(point			);
		dest.writeString(commented		);
		dest.writeString(created_at		);
		dest.writeString(updated_at		);
		dest.writeString(paid_at		);
		dest.writeString(finished_at		);
		dest.writeString(notify		);
		dest.writeString(channel_no		);
		// The int goes last and must be read last with readInt, after the 39 readString calls.
		dest.writeInt(can_check_express);
	}
	
	public static final Parcelable.Creator<OrderData> CREATOR = new Parcelable.Creator<OrderData>() {

		@Override
		public OrderData createFromParcel(Parcel source) {
			// Builds a copy from the parcel only; parser's derived fields are not recomputed here,
			// so isBrea, showNotify, dateStr and WeekStr are false or null on the copy.
			OrderData data = new OrderData();
			data.id = source.readString();
			data.order_no = source.readString();
			data.order_type = source.readString();
			data.buyer_id = source.readString();
			data.status = source.readString();
			data.pay_type = source.readString();
			data.pay_status = source.readString();
			data.ship_status = source.readString();
			data.ship_amount = source.readString();
			data.total_amount = source.readString();
			data.final_amount = source.readString();
			data.user_money_paid = source.readString();
			data.coupon_id = source.readString();
			data.coupon_paid = source.readString();
			data.ship_type = source.readString();
			data.name = source.readString();
			data.province = source.readString();
			data.city = source.readString();
			data.area = source.readString();
			data.addr = source.readString();
			data.zip = source.readString();
			data.phone = source.readString();
			data.take_shop_id = source.readString();
			data.take_shop_name = source.readString();
			data.ship_date = source.readString();
			data.ship_way = source.readString();
			data.product_price = source.readString();
			data.ship_time = source.readString();
			data.ship_time_text = source.readString();
			data.buyer_msg = source.readString();
			data.seller_msg = source.readString();
			data.point = source.readString();
			data.commented = source.readString();
			data.created_at = source.readString();
			data.updated_at = source.readString();
			data.paid_at = source.readString();
			data.finished_at = source.readString();
			data.notify = source.readString();
			data.channel_no = source.readString();
			// Must stay after the last readString, matching its place in writeToParcel.
			data.can_check_express =  source.readInt();
			return data;
		}

		@Override
		public OrderData[] newArray(int size) {
			return new OrderData[size];
		}
	};
}
