/*
 * Holds one brand's detail as strings read from the "brand" object of a response, with the
 * comma-separated cake_types value split into an array.
 */
package com.ralririo.brand;

import android.text.TextUtils;

import com.fenvatix.common.json.ApiResponse;

public class BrandInfoData {
	
	public String id;
	public String name;
	/**
	 * Null when the response's cake_types is null or empty; otherwise one entry per
	 * comma-separated part, so "a,b" gives {"a","b"}.
	 */
	public String[] cake_types;
	public String short_description;
	public String description;
	public String image_id;
	public String image_path;
	public String sort_num;
	public String shipping_amount;
	public String can_ship;
	public String can_take;
	public String open_from;
	public String open_to;
	public String ship_from;
	public String ship_to;
	public String ahead_time;
	public String ship_rule;
	public String status;
	public String created_at;
	public final String TAG = "com.ralririo.brand.BrandInfoData";
	
	
public static BrandInfoData parser(ApiResponse response) {
        
        // Returns null for a null response or for one without a "brand" object.
        if(response == null)return null;
        
        ApiResponse object = response.getObject("brand");
        
        if(null == object)return null;
        
        BrandInfoData brand = new BrandInfoData();
        
        brand.id 				= object.getString("id");
        brand.name 				= object.getString("name") ;
        String cakes 			= object.getString("cake_types") ;
        // String.split drops trailing empty strings, so "a,b," yields two entries, while "a,,b"
        // keeps an empty middle entry.
        if(!TextUtils.isEmpty(cakes)){
		brand.cake_types 		= cakes.split(",");
        }
        brand.name 				= object.getString("name");
        brand.short_description = object.getString("short_description");  
        brand.description 		= object.getString("description");
        brand.image_id 			= object.getString("image_id");
        brand.image_path 		= object.getString("image_path");
        brand.sort_num 			= object.getString("sort_num");
        // Every other field is copied as the string getString returns, with no conversion; flags
        // and times such as can_ship or open_from stay text for callers to interpret.
        brand.shipping_amount 	= object.getString("shipping_amount") ;
        brand.can_ship 			= object.getString("can_ship");
        brand.can_take 			= object.getString("can_take");
        brand.open_from 		= object.getString("open_from");
        brand.open_to 			= object.getString("open_to");
        brand.ship_from 		= object.getString("ship_from");
        brand.ship_to 			= object.getString("ship_to");
        brand.ahead_time 		= object.getString("ahead_time");
        brand.ship_rule 		= object.getString("ship_rule");
        brand.status 			= object.getString("status");  
        brand.created_at 		= object.getString("created_at");
		
		return brand;
	}
	
}
