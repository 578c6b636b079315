/*
 * Wraps a paged response: status and msg beside data, whose has_next, total_page and total
 * describe paging and whose columns list holds Picturemg entries. Each Picturemg carries title,
 * description, image path and size, plus code, type, city and parent ids, all as strings.
 */
package com.syvenex.main;

import java.util.List;

public class PictureData {

	public String msg;
	
	public int status;
	
	public Data data;
	
	public class Data{
		
		public boolean has_next;
		
		public int total_page;
		
		public int total;
		
		public List<Picturemg> columns;
	}
	

	
	public class Picturemg{
		
		public String code;
		
		public String sort_num;
		
		public String id;
		
		public String priority;
		
		public String created_at;
		
		public String city_id;
		
		public String device_type;
		
		public String title;
		
		public String item;
		
		public String channel_no;
		
		public String type;
		
		public String description;
		
		public String image_path;
		
		public String image_width;
		
		public String image_height;
		
		public String image_id;
		
		public String parent_id;
		
		public String is_static_block;
		
		public String parent_code;
		
		public String status;
	
		}
	}
