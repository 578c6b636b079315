/*
 * Turns order line items held in JSON wrapper objects into OrderItemData objects and writes them
 * into Android Parcels. parser copies each key into the public string field of the same name,
 * replaces a null image path with an empty string, and derives the integer showNums from quantity.
 * parserArray runs parser on every element of an array. writeToParcel writes the string fields in
 * declaration order, and any reader of the parcel must follow that order.
 */
package com.ralririo.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralririo.base.data.BaseData;
import com.fenvatix.json.JsonArrayWrapper;
import com.fenvatix.json.JsonObjectWrapper;

import java.util.ArrayList;

public class OrderItemData extends BaseData implements
		Parcelable {
	/**
	 * Android looks up this static field by name when it rebuilds items from a parcel.
	 */
	public static final Parcelable.Creator<OrderItemData> CREATOR = new OrderItemDataCreator();
	public final String TAG = "com.ralririo.order.ItemData";
	public String id;
	public String order_id;
	public String product_id;
	public String product_name;
	public String spec_id;
	public String spec_name;
	public String image_id;
	public String image_path;
	public String image_width;
	public String image_height;
	public String quantity;
	public String market_price;
	public String price;
	public String total_amount;
	public String final_amount;
	public String created_at;
	public int showNums;

	/**
	 * A null wrapper gives null rather than an empty item. Every other field is copied as whatever
	 * getString returns, so it may be null, except image_path.
	 */
	public static OrderItemData parser(JsonObjectWrapper json) {
		OrderItemData data = null;
		if (json == null) {
			return null;
		}
		data = new OrderItemData();
		data.id = json.getString("id");
		data.order_id = json.getString("order_id");
		data.product_id = json.getString("product_id");
		data.product_name = json.getString("product_name");
		data.spec_id = json.getString("spec_id");
		data.spec_name = json.getString("spec_name");
		data.image_id=json.getString("image_id");
		data.image_path=json.getString("image_path");
		// After this check image_path is never null, so callers can use it as a path string
		// without their own null check.
		if(data.image_path==null){
			data.image_path="";
		}
		data.image_width=json.getString("image_width");
		data.image_height=json.getString("image_height");
		data.quantity=json.getString("quantity");
		// parseInt accepts only a plain integer string. For example "3" sets showNums to 3. A
		// null, "" or "2.5" throws NumberFormatException, which is swallowed here, so showNums
		// keeps its default of 0.
		try {
			data.showNums=Integer.parseInt(data.quantity);
		} catch (Exception e) {
		}
		
		data.market_price=json.getString("market_price");
		data.price=json.getString("price");
		data.total_amount=json.getString("total_amount");
		data.final_amount=json.getString("final_amount");
		data.created_at=json.getString("created_at");
		return data;
	}

	/**
	 * A null or empty array gives null, not an empty list, so callers must check for null. Each
	 * element is cast to JsonObjectWrapper, and elements for which parser returns null are left
	 * out, so the list can be shorter than the array.
	 */
	public static ArrayList<OrderItemData> parserArray(JsonArrayWrapper json) {
		if (json == null || json.length() < 1) {
			return null;
		}
		ArrayList<OrderItemData> datas = new ArrayList<OrderItemData>();
		for (int i = 0; i < json.length(); i++) {
			OrderItemData data = parser((JsonObjectWrapper) json.get(i));
			if (data != null)
				datas.add(data);
		}
		return datas;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the string fields are written, in declaration order. Adding a field means writing
		// it at the same position its reader expects.
		dest.writeString(id);
		dest.writeString(order_id);
		dest.writeString(product_id);
		dest.writeString(product_name);
		dest.writeString(spec_id);
		dest.writeString(spec_name);
		dest.writeString(image_id);
		dest.writeString(image_path);
		dest.writeString(image_width);
		dest.writeString(image_height);
		dest.writeString(quantity);
		dest.writeString(market_price);
		dest.writeString(price);
		dest.writeString(total_amount);
		dest.writeString(final_amount);
		dest.writeString(created_at);
	}
}
