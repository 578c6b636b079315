/*
 * Rebuilds a Shop from a Parcel by reading its thirty fields one after another in a fixed order,
 * with booleans carried as ints where 1 means true; newArray supplies the typed array Android
 * needs for Shop arrays.
 */
package com.ralririo.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a Shop back in the order Shop.writeToParcel writes it.
 */
class ShopCreator implements Parcelable.Creator<Shop> {

	@Override
	public Shop createFromParcel(Parcel in) {
		// Each read must match the writer's type and position; a field added, dropped or moved on
		// one side only shifts every later read onto the wrong value.
		Shop shop = new Shop();
		shop.id = in.readString();
		shop.name = in.readString();
		shop.cakeTypes = in.readString();
		shop.hasBread = in.readInt() == 1;
		shop.breadDescription = in.readString();
		shop.shortDescription = in.readString();
		shop.description = in.readString();
		shop.imageId = in.readInt();
		shop.imagePath = in.readString();
		shop.sortNum = in.readInt();
		shop.shipAmount = in.readString();
		shop.canTake = in.readInt() == 1;
		shop.canShip = in.readInt() == 1;
		shop.shipAreaType = in.readInt();
		shop.shipRadius = in.readString();
		shop.openFrom = in.readString();
		shop.openTo = in.readString();
		shop.shipFrom = in.readString();
		shop.shipTo = in.readString();
		shop.aheadTime = in.readInt();
		shop.status = in.readInt();
		shop.shipRule = in.readString();
		shop.createdAt = in.readString();
		shop.firstLetter = in.readString();
		shop.hot = in.readInt() == 1;
		shop.shopId = in.readInt();
		shop.shopName = in.readString();
		shop.phone = in.readString();
		shop.address = in.readString();
		shop.distance = in.readString();
		return shop;
	}

	@Override
	public Shop[] newArray(int size) {
		return new Shop[size];
	}
}
