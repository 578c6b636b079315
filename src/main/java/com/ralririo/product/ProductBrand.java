/*
 * Maps a product's brand object onto plain fields and carries them between components as a
 * Parcelable; parser fills an instance from the JSON, writeToParcel and the Parcel constructor
 * copy the same eight fields in the same order, and CREATOR lets Android rebuild it.
 */
package com.ralririo.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvatix.common.json.ApiResponse;

/**
 * The shop (brand) of a product, from "brand" of product.info: id, name, image_path (logo),
 * description, short_description, ship_rule (delivery message), can_ship, can_take (as BrandItemData).
 */
public class ProductBrand implements Parcelable {
	public String brandId;
	public String name;
	public String logoUrl;
	public String description;
	public String shortDescription;
	public String deliveryMessage;
	public boolean supportsDelivery;
	public boolean supportsPickup;

	/**
	 * Returns null only when the "brand" object is absent.
	 */
	public static ProductBrand parser(ApiResponse object) {
		if (object == null) return null;
		ProductBrand brand = new ProductBrand();
		brand.brandId = object.getString("id");
		brand.name = object.getString("name");
		brand.logoUrl = object.getString("image_path");
		brand.description = object.getString("description");
		brand.shortDescription = object.getString("short_description");
		brand.deliveryMessage = object.getString("ship_rule");
		// can_ship and can_take become supportsDelivery and supportsPickup; every other field
		// keeps the string read from the response.
		brand.supportsDelivery = object.getBoolean("can_ship");
		brand.supportsPickup = object.getBoolean("can_take");
		return brand;
	}

	public ProductBrand() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; the two flags come back from one byte each,
	 * where any nonzero byte means true.
	 */
	protected ProductBrand(Parcel in) {
		this.brandId = in.readString();
		this.name = in.readString();
		this.logoUrl = in.readString();
		this.description = in.readString();
		this.shortDescription = in.readString();
		this.deliveryMessage = in.readString();
		this.supportsDelivery = in.readByte() != 0;
		this.supportsPickup = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.brandId);
		dest.writeString(this.name);
		dest.writeString(this.logoUrl);
		dest.writeString(this.description);
		dest.writeString(this.shortDescription);
		dest.writeString(this.deliveryMessage);
		dest.writeByte(this.supportsDelivery ? (byte) 1 : (byte) 0);
		dest.writeByte(this.supportsPickup ? (byte) 1 : (byte) 0);
	}

	/**
	 * Android looks up this static field by name when unparceling, so it must stay public, static
	 * and named CREATOR.
	 */
	public static final Creator<ProductBrand> CREATOR = new Creator<ProductBrand>() {
		@Override
		public ProductBrand createFromParcel(Parcel source) {
			return new ProductBrand(source);
		}

		@Override
		public ProductBrand[] newArray(int size) {
			return new ProductBrand[size];
		}
	};
}
