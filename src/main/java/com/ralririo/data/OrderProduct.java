/*
 * Describes an ordered product with its spec, promotion and add-on charges, built from a response
 * object. It is Serializable, so the whole tree, Accessory included, can be serialized. parser
 * reads the product fields and hands the "spec" object to OrderProductSpec.parser. That parser
 * decodes a JSON string held in "promotion_params" into a Promotion and converts each "charges"
 * element into an Accessory through org.json.
 */
package com.ralririo.data;

import android.text.TextUtils;

import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderProduct implements Serializable {
	private static final long serialVersionUID = -7173920962717531530L;
	public String id;
	public String catId;
	public String title;
	public OrderProductSpec spec;
	public int quantity;
	public String imgUrl;
	public boolean isDiy; //是否DIY

	public static OrderProduct parser(ApiResponse object) {
		OrderProduct item = new OrderProduct();
		item.id = object.getString("id");
		item.catId = object.getString("cat_id");
		item.title = object.getString("title");
		// Quantity arrives as a string; a value that is not a decimal integer makes
		// Integer.valueOf throw NumberFormatException, which parser does not catch.
		item.quantity = Integer.valueOf(object.getString("quantity"));
		item.spec = OrderProductSpec.parser(object.getObject("spec"));
		item.imgUrl = object.getString("image_path");
		// Only the exact string "1" marks the product as DIY; any other value gives false.
		item.isDiy = object.getString("diy").equals("1");
		return item;
	}
	
	public static class OrderProductSpec implements Serializable {
		private static final long serialVersionUID = 839064974024345717L;
		public String id;
		public String name;
		public String price;
		public String gift;
		public Promotion promotion;
		public ArrayList<Accessory> accessories;
		
		
		public static OrderProductSpec parser(ApiResponse object) {
			OrderProductSpec item = new OrderProductSpec();
			item.id = object.getString("id");
			item.name = object.getString("name");
			item.price = object.getString("price");
			item.gift = object.getString("gift");
			try {
				// promotion_params holds a JSON document inside a string field; an empty string
				// and malformed JSON both leave promotion null.
				String prom = object.getString("promotion_params");
				if (!TextUtils.isEmpty(prom)) {
					JSONObject json = new JSONObject(prom);
					item.promotion = Promotion.parser(json);
				} else {
					item.promotion = null;
				}
				
			} catch (JSONException e1) {
				item.promotion = null;
			}
			// Each charge is turned back into JSON text and re-read as an org.json JSONObject,
			// since Accessory.parser takes that type. Elements that fail either step are left out,
			// and accessories stays null when charges is absent or empty.
			JsonArrayWrapper charges = object.getArray("charges");
			if (charges != null && charges.size() > 0) {
				item.accessories = new ArrayList<Accessory>();
				for (int i = 0; i < charges.size(); i++) {
					JSONObject json = null;
					try {
						json = new JSONObject(charges.get(i).toJsonString());
					} catch (JSONException e) {
					}
					Accessory acc = null;
					if (json != null) acc = Accessory.parser(json);
					if (acc != null) item.accessories.add(acc);
				}
			}
			return item;
		}
		
		public static class Promotion implements Serializable {
			private static final long serialVersionUID = 7527307725661815944L;
			public String productFlag;
			
			
			
			/**
			 * Returns null when product_flag is missing, since org.json's getString throws for an
			 * absent key.
			 */
			public static Promotion parser(JSONObject json) {
				Promotion item = new Promotion();
				try {
					item.productFlag = json.getString("product_flag");
				} catch (JSONException e) {
					item = null;
				}
				return item;
			}
			
		}
	
	}
}
