/*
 * Defines Data, a page of Products with paging fields and last_updated, and Products with title,
 * id, price and image fields; PopularityCake itself declares no fields.
 */
package com.syvenex.main;

import java.util.List;


public class PopularityCake {

	public class Data{
		
		public List<Products> products;
		
		public boolean has_next;
		
		public int total;
		
		public String last_updated;
		
		public int total_page;
		
	}

	public class Products{
	
		public String title;
		
		public String id;
	   
		public String image_width;
		
		public String image_height;
	    
		public String image_path;
	    
		public String price;
		
	}
}
