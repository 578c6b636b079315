/*
 * Builds a shop record from a JSON object and flattens it into an Android Parcel so it can be
 * handed between components. fromJson reads every field by a fixed snake_case key and turns 0/1
 * integer flags into booleans. writeToParcel writes the same fields back as strings and ints in
 * declaration order, encoding each boolean as 1 or 0 again. Because the constructor is
 * package-private, code outside this package gets instances only through fromJson or CREATOR.
 */
package com.ralririo.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Shop implements Parcelable {

	/**
	 * Android finds this static field by name to rebuild a Shop from a parcel. That rebuild has to
	 * read values in exactly the order writeToParcel writes them.
	 */
	public static final Parcelable.Creator<Shop> CREATOR = new ShopCreator();
	String id;
	String name;
	String cakeTypes;
	boolean hasBread;
	String breadDescription;
	String shortDescription;
	String description;
	int imageId;
	String imagePath;
	int sortNum;
	String shipAmount;
	boolean canTake;
	boolean canShip;
	int shipAreaType;
	String shipRadius;
	String openFrom;
	String openTo;
	String shipFrom;
	String shipTo;
	int aheadTime;
	int status;
	String shipRule;
	String createdAt;
	String firstLetter;
	boolean hot;

	/**
	 * This second group is read from the shop_id, shop_name, phone, address and distance keys of
	 * the same JSON object, not from a nested one.
	 */
	int shopId;
	String shopName;
	String phone;
	String address;
	String distance;

	Shop() {
	}

	/**
	 * Each getString or getInt throws JSONException when its key is missing or its value can't be
	 * converted. One absent key therefore aborts the whole parse, and the caller never receives a
	 * partly filled Shop.
	 */
	public static Shop fromJson(JSONObject json) throws JSONException {
		Shop shop = new Shop();

		shop.id = json.getString("id");
		shop.name = json.getString("name");
		shop.cakeTypes = json.getString("cake_types");
		// Only the exact value 1 gives true. For example 0, 2 and -1 all give false, and the same
		// rule holds for can_take, can_ship and hot.
		shop.hasBread = json.getInt("has_bread") == 1 ? true : false;
		shop.breadDescription = json.getString("bread_description");
		shop.shortDescription = json.getString("short_description");
		shop.description = json.getString("description");
		shop.imageId = json.getInt("image_id");
		shop.imagePath = json.getString("image_path");
		shop.sortNum = json.getInt("sort_num");
		shop.shipAmount = json.getString("ship_amount");
		shop.canTake = json.getInt("can_take") == 1 ? true : false;
		shop.canShip = json.getInt("can_ship") == 1 ? true : false;
		shop.shipAreaType = json.getInt("ship_area_type");
		shop.shipRadius = json.getString("ship_radius");
		shop.openFrom = json.getString("open_from");
		shop.openTo = json.getString("open_to");
		shop.shipFrom = json.getString("ship_from");
		shop.shipTo = json.getString("ship_to");
		shop.aheadTime = json.getInt("ahead_time");
		shop.status = json.getInt("status");
		shop.shipRule = json.getString("ship_rule");
		shop.createdAt = json.getString("created_at");
		shop.firstLetter = json.getString("first_letter");
		shop.hot = json.getInt("hot") == 1 ? true : false;

		shop.shopId = json.getInt("shop_id");
		shop.shopName = json.getString("shop_name");
		shop.phone = json.getString("phone");
		shop.address = json.getString("address");
		shop.distance = json.getString("distance");

		return shop;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these calls is the parcel layout. Inserting, removing or reordering a field
		// changes the position of every value after it for whoever reads the parcel.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(cakeTypes);
		// Booleans travel as ints, 1 for true and 0 for false, which matches how fromJson decoded
		// them from JSON.
		dest.writeInt(hasBread ? 1 : 0);
		dest.writeString(breadDescription);
		dest.writeString(shortDescription);
		dest.writeString(description);
		dest.writeInt(imageId);
		dest.writeString(imagePath);
		dest.writeInt(sortNum);
		dest.writeString(shipAmount);
		dest.writeInt(canTake ? 1 : 0);
		dest.writeInt(canShip ? 1 : 0);
		dest.writeInt(shipAreaType);
		dest.writeString(shipRadius);
		dest.writeString(openFrom);
		dest.writeString(openTo);
		dest.writeString(shipFrom);
		dest.writeString(shipTo);
		dest.writeInt(aheadTime);
		dest.writeInt(status);
		dest.writeString(shipRule);
		dest.writeString(createdAt);
		dest.writeString(firstLetter);
		dest.writeInt(hot ? 1 : 0);

		// The shop-level fields follow the 25 preceding values, in the same order fromJson assigns
		// them.
		dest.writeInt(shopId);
		dest.writeString(shopName);
		dest.writeString(phone);
		dest.writeString(address);
		dest.writeString(distance);

	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBreadDescription() {
		return breadDescription;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getShopName() {
		return shopName;
	}
}
