/*
 * Combines one order's header, parsed as OrderData from the same response object, with its product
 * list and the DIY images gathered from all products. Each product's image path is registered
 * through addPhotoUrl both when parsing and when rebuilding from a Parcel, since those URLs are
 * not written to the parcel.
 */
package com.ralririo.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralririo.base.BaseItemData;
import com.ralririo.data.OrderInfoProduct;
import com.fenvatix.common.json.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class OrderInfoData extends BaseItemData implements Parcelable {
	public final String TAG = "com.ralririo.order.OrderInfoData";
	public OrderData order;
	public ArrayList<OrderInfoProduct> items;
	public List<OrderInfoProduct.DiyImgItem> diyImgs;
	public static OrderInfoData parser(ApiResponse data) {
		if (data == null) {
			return null;
		}
		OrderInfoData orderInfo = new OrderInfoData();
		orderInfo.order = OrderData.parser(data);
		orderInfo.items = OrderInfoProduct.parseList(data.getArray("items"));
		// An order whose items cannot be parsed is dropped entirely: null is returned even though
		// order was already built.
		if(orderInfo.items == null) {
			return null;
		}
		orderInfo.diyImgs = new ArrayList<OrderInfoProduct.DiyImgItem>();
		for (int i = 0; i < orderInfo.items.size(); i++) {
			OrderInfoProduct data1 = orderInfo.items.get(i);
			orderInfo.addPhotoUrl(data1.imagePath);
			if (orderInfo.diyImgs != null && data1.diyImages != null) {
				// diyImgs collects every product's DIY images in product order; products with null
				// diyImages add nothing.
				orderInfo.diyImgs.addAll(data1.diyImages);
			}
		}

		return orderInfo;
	}

	public boolean hasDiyImg() {
		return diyImgs != null && diyImgs.size() > 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order items, order, diyImgs must match the read order in CREATOR.
		dest.writeList(items);
		dest.writeParcelable(order, 0);
		dest.writeTypedList(diyImgs);
	}
	
	public static final Parcelable.Creator<OrderInfoData> CREATOR = new Parcelable.Creator<OrderInfoData>() {
		
		@Override
		public OrderInfoData createFromParcel(Parcel source) {
			OrderInfoData data = new OrderInfoData();
			data.items = source.readArrayList(OrderInfoProduct.class.getClassLoader());
			data.order = source.readParcelable(OrderData.class.getClassLoader());
			data.diyImgs = source.createTypedArrayList(OrderInfoProduct.DiyImgItem.CREATOR);
			if (data.items != null) {
				for (int i = 0; i < data.items.size(); i++) {
					// readArrayList returns an untyped list, so each element is cast back to
					// OrderInfoProduct.
					OrderInfoProduct item = (OrderInfoProduct) data.items.get(i);
					data.addPhotoUrl(item.imagePath);
				}
			}
			return data;
		}
		
		@Override
		public OrderInfoData[] newArray(int size) {
			return new OrderInfoData[size];
		}
	};
}
