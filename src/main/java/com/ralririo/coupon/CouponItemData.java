/*
 * Holds one coupon product parsed from a response object and lets it pass between Android
 * components as a Parcelable. parser copies six string fields from the JSON keys of matching
 * names, and getPhotoUrl exposes image_path through the base-class getter. writeToParcel and
 * CREATOR must move the same fields in the same order.
 */
package com.ralririo.coupon;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.ApiResponse;

public class CouponItemData extends BaseItemData implements Parcelable{
	public CouponItemData() {
	}
	
	public final String TAG = "com.ralririo.coupon.CouponItemData";
	public String id;
	public String name;
	public String description;
	public String image_path;
	public String market_price;
	public String price;

	@Override
	public String getPhotoUrl() {
		return image_path;
	}
	
	/**
	 * Returns null only for a null input; otherwise every field comes from getString on the key
	 * with the same name.
	 */
	public static CouponItemData parser(ApiResponse object) {
		CouponItemData data = null;
		if (object == null) {
			return data;
		}
		data = new CouponItemData();
		data.id = object.getString("id");
		data.name = object.getString("name");
		data.description = object.getString("description");
		data.image_path = object.getString("image_path");
		data.market_price = object.getString("market_price");
		data.price = object.getString("price");
		return data;
	}
	
	// //////// Parcelable //////////////////

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(image_path);
		dest.writeString(market_price);
		dest.writeString(price);
	}

	/**
	 * Reads in the order writeToParcel writes: id, name, description, image_path, market_price,
	 * price; adding a field means changing both sides together.
	 */
	public static final Parcelable.Creator<CouponItemData> CREATOR = new Parcelable.Creator<CouponItemData>() {
		@Override
		public CouponItemData createFromParcel(Parcel in) {
			
			CouponItemData data = new CouponItemData();
			data.id = in.readString();
			data.name = in.readString();
			data.description = in.readString();
			data.image_path = in.readString();
			data.market_price = in.readString();
			data.price = in.readString();
			return data;
		}

		@Override
		public CouponItemData[] newArray(int size) {
			return new CouponItemData[size];
		}
	};
}
