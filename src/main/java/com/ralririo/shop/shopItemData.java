/*
 * Holds one shop or branch record parsed from an API response, and implements Parcelable so
 * Android components can pass it between them. parser copies the string fields and marks the
 * object as a shop. writeToParcel and CREATOR write and read the same fifteen strings in the same
 * order. Equality and hashing depend only on shop_id, so two records with the same shop_id count
 * as one in sets and maps.
 */
package com.ralririo.shop;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.ApiResponse;

public class shopItemData extends BaseItemData implements Parcelable {
	
	public final String TAG = "com.ralririo.shop.shopItemData";
	
	public String id;
	public String name;
	public String cake_types;
	public String short_description;
	public String description;
	public String image_id;
	public String image_path;
	public String sort_num;
	public String shipping_amount;
	public String status;
	public String created_at;
	public String shop_id;
	public String shop_name;
	public String address;
	public String distance;
	
	/**
	 * Neither flag is written to the parcel, so a copy rebuilt by CREATOR has both set to false.
	 * parser sets isShop to true, and nothing in this class sets isNearby.
	 */
	public boolean isShop  ;
	public boolean isNearby ;

	@Override
	public String getPhotoUrl() {
		return image_path;
	}

	
	public static shopItemData parser(ApiResponse result) {
		if (result == null)
			return null;
		shopItemData data = new shopItemData();
		data.isShop = true;
		data.id = result.getString("id");
		data.name = result.getString("name");
		data.cake_types = result.getString("cake_types");
		data.short_description = result.getString("short_description");
		data.description = result.getString("description");
		data.image_id = result.getString("image_id");
		data.image_path = result.getString("image_path");
		data.sort_num = result.getString("sort_num");
		data.shipping_amount = result.getString("shipping_amount");
		data.status = result.getString("status");
		data.created_at = result.getString("created_at");
		data.shop_id = result.getString("shop_id");
		data.shop_name = result.getString("shop_name");
		data.address = result.getString("address");
		data.distance = result.getString("distance");
		return data;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o==null)
			return false;
		if (o==this)
			return true;
		if (o instanceof shopItemData) {
			shopItemData other = (shopItemData) o;
			// TextUtils.equals treats two null shop_ids as equal, so every record without a
			// shop_id matches every other such record. hashCode returns 0 for all of them, which
			// keeps the two methods consistent.
			if (TextUtils.equals(other.shop_id, this.shop_id)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return shop_id == null ? 0 : shop_id.hashCode();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match createFromParcel field for field, so a new field has to go
		// into the same position in both methods.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(cake_types);
		dest.writeString(short_description);
		dest.writeString(description);
		dest.writeString(image_id);
		dest.writeString(image_path);
		dest.writeString(sort_num);
		dest.writeString(shipping_amount);
		dest.writeString(status);
		dest.writeString(created_at);
		dest.writeString(shop_id);
		dest.writeString(shop_name);
		dest.writeString(address);
		dest.writeString(distance);
	}
	
	/**
	 * Android calls this static CREATOR to rebuild instances from a Parcel, and newArray serves
	 * typed array creation.
	 */
	public static final Creator<shopItemData> CREATOR = new Creator<shopItemData>() {

		@Override
		public shopItemData[] newArray(int size) {
			return new shopItemData[size];
		}

		@Override
		public shopItemData createFromParcel(Parcel source) {
			shopItemData entity = new shopItemData();
			entity.id = source.readString();
			entity.name = source.readString();
			entity.cake_types = source.readString();
			entity.short_description =source.readString();
			entity.description = source.readString();
			entity.image_id = source.readString();
			entity.image_path = source.readString();
			entity.sort_num = source.readString();
			entity.shipping_amount = source.readString();
			entity.status = source.readString();
			entity.created_at = source.readString();
			entity.shop_id = source.readString();
			entity.shop_name = source.readString();
			entity.address = source.readString();
			entity.distance = source.readString();
			return entity;
		}
	};
}
