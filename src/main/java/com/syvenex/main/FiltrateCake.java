/*
 * Groups the filter options for a listing: groups that each hold their own tag list, a top-level
 * list of category tags, and two brand lists. Every nested type is a non-static inner class.
 */
package com.syvenex.main;

import java.util.List;



public class FiltrateCake {

	public List<Groups> groups;
	
	public List<Tags> cats;
	
	public List<Brands> search_brands;
	
	public List<Brands> brands;
	
	public class Groups{
		
		public String id;
		
		public List<Tags> tags;
	    
		public String name;
		
		public String cat_id;
	}
	
	public class Tags{
		
		public String id;
		
		public String name;
		
		public String created_at;
		
		public String parent_id;
		
		public String status;
		
		public String cat_id;
		
		public String group_id;
	}
	
	public class Brands{
		
		public String id;
		
		public String first_letter;
		
		/**
		 * sort_num is the only int field here; the other brand fields, hot included, are strings.
		 */
		public int sort_num;
		
		public String image_path;
		
		public String cat_id;
		
		public String hot;
		
		public String name;
	}

}
