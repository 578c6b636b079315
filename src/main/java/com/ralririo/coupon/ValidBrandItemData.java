/*
 * Holds one brand's id, name and image path read from a response object, with the image path
 * doubling as the item's photo URL.
 */
package com.ralririo.coupon;

import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.ApiResponse;

public class ValidBrandItemData extends BaseItemData {
	public ValidBrandItemData(){
		
	}
	
	public final String TAG = "com.ralririo.coupon.ValidBrandItemData";
	
	public String id;
	
	public String image_path;
	
	public String name;

	@Override
	public String getPhotoUrl() {
		return image_path;
	}
	
	/**
	 * Returns null only when given null.
	 */
	public static ValidBrandItemData parser(ApiResponse object) {
		ValidBrandItemData data = null;
		if (object == null) {
			return data;
		}
		data = new ValidBrandItemData();
		data.id = object.getString("id");
		data.image_path = object.getString("image_path");
		data.name = object.getString("name");
		return data;
	}
	
}
