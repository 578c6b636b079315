/*
 * Describes one coupon as string fields read from an API response, plus a defaultSelect flag that
 * the response does not set. parser copies each JSON key into the field of the same name. The
 * Parcelable pair writes and reads the fields in one fixed order so a coupon can pass between
 * Android components. Two coupons count as equal when their id strings match.
 */
package com.ralririo.cart;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.ApiResponse;

public class CouponData extends BaseItemData implements Parcelable {
	public final String TAG = "com.ralririo.cart.CouponData";
	public String id, buyer_id, owner_id, coupon_order_id, coupon_id,
			coupon_no, coupon_name, image_path, amount, market_price, price,
			type, min_order_amount, valid_from, valid_to, order_id, status,
			msg, created_at, used_at, is_valid, rule;
	public boolean defaultSelect;
	public int item_type;

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o == this) {
			return true;
		}
		if (o instanceof CouponData) {
			CouponData data = (CouponData) o;
			if (TextUtils.equals(data.id, id)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns null for a null response. defaultSelect is not read from the response, so it stays
	 * false on every parsed coupon.
	 */
	public static CouponData parser(ApiResponse object) {
		if (object == null) {
			return null;
		}
		CouponData data = new CouponData();
		data.id = object.getString("id");
		data.buyer_id = object.getString("buyer_id");
		data.owner_id = object.getString("owner_id");
		data.coupon_order_id = object.getString("coupon_order_id");
		data.coupon_id = object.getString("coupon_id");
		data.coupon_no = object.getString("coupon_no");
		data.coupon_name = object.getString("coupon_name");
		data.image_path = object.getString("image_path");
		data.amount = object.getString("amount");
		data.market_price = object.getString("market_price");
		data.price = object.getString("price");
		data.type = object.getString("type");
		data.min_order_amount = object.getString("min_order_amount");
		data.valid_from = object.getString("valid_from");
		data.valid_to = object.getString("valid_to");
		data.order_id = object.getString("order_id");
		data.status = object.getString("status");
		data.msg = object.getString("msg");
		data.created_at = object.getString("created_at");
		data.used_at = object.getString("used_at");
		data.is_valid = object.getString("is_valid");
		return data;
	}

	/**
	 * Rebuilds a coupon by reading strings in the exact order writeToParcel writes them. Moving a
	 * field on one side without the other shifts every later value.
	 */
	public static final Parcelable.Creator<CouponData> CREATOR = new Parcelable.Creator<CouponData>() {

		@Override
		public CouponData createFromParcel(Parcel source) {
			CouponData data = new CouponData();
			data.id = source.readString();
			data.buyer_id = source.readString();
			data.owner_id = source.readString();
			data.coupon_order_id = source.readString();
			data.coupon_id = source.readString();
			data.coupon_no = source.readString();
			data.coupon_name = source.readString();
			data.image_path = source.readString();
			data.amount = source.readString();
			data.market_price = source.readString();
			data.price = source.readString();
			data.type = source.readString();
			data.min_order_amount = source.readString();
			data.valid_from = source.readString();
			data.valid_to = source.readString();
			data.order_id = source.readString();
			data.status = source.readString();
			data.msg = source.readString();
			data.created_at = source.readString();
			data.used_at = source.readString();
			// 1 means selected and any other int means not; this int sits between used_at and
			// is_valid in the stream.
			data.defaultSelect = source.readInt() == 1;
			data.is_valid = source.readString();
			return data;
		}

		@Override
		public CouponData[] newArray(int size) {
			return new CouponData[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(buyer_id);
		dest.writeString(owner_id);
		dest.writeString(coupon_order_id);
		dest.writeString(coupon_id);
		dest.writeString(coupon_no);
		dest.writeString(coupon_name);
		dest.writeString(image_path);
		dest.writeString(amount);
		dest.writeString(market_price);
		dest.writeString(price);
		dest.writeString(type);
		dest.writeString(min_order_amount);
		dest.writeString(valid_from);
		dest.writeString(valid_to);
		dest.writeString(order_id);
		dest.writeString(status);
		dest.writeString(msg);
		dest.writeString(created_at);
		dest.writeString(used_at);

		// The flag goes out as 1 or 0, and its place between used_at and is_valid must match
		// createFromParcel.
		dest.writeInt(defaultSelect ? 1 : 0);
		dest.writeString(is_valid);
	}

}
