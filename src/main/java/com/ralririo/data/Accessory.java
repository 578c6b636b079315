/*
 * Holds one add-on charge parsed from an org.json object, and is Serializable so it can sit inside
 * a serialized OrderProduct.
 */
package com.ralririo.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Accessory  implements Serializable{

	private static final long serialVersionUID = -3224069047569246084L;
	public String id;
	public String pid;
	public String name;
	public String unity;
	public int type;
	public String price;
	public String msg;
	public int limit;
	public int num;

	/**
	 * If any of the seven keys is absent or of the wrong type, JSONException is raised and the
	 * whole item is discarded as null; msg and num are never filled here.
	 */
	public static Accessory parser(JSONObject json) {
		Accessory item = new Accessory();
		try{
			item.id = json.getString("id");
			item.pid = json.getString("product_id");
			item.name = json.getString("name");
			item.unity = json.getString("unity");
			item.price = json.getString("price");
			item.type = json.getInt("type");
			item.limit = json.getInt("limit");
		} catch (JSONException e) {
			item = null;
		}
		return item;
	}
}
