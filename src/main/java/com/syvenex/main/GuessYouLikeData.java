/*
 * Holds a list of recommended products, each with title, market and sale price, image path and
 * size, and brand id and name, all as strings.
 */
package com.syvenex.main;

import java.util.List;



public class GuessYouLikeData {
	
	
	public List<Recommend> recommend;
	
	
	public class Recommend{
		
		public String title;
		
		public String id;
		
		public String market_price;
		
		public String price;
		
		public String image_path;
		
		public String brand_id;
		
		public String image_width;
		
		public String brand_name;
		
		public String image_height;
		
	}

}
