/*
 * Describes one page of product comments: an average score, paging fields total_page, has_next and
 * total, and a list of Comments, each of which may carry a list of Images. The nested types are
 * non-static inner classes, so creating one needs an enclosing CommentData instance.
 */
package com.syvenex.main;

import java.util.List;


public class CommentData {

	/**
	 * Kept as a string, like every score and id in this file, so the caller must parse it before
	 * doing arithmetic.
	 */
	public String avg_score;
	
	public int total_page;
	
	public boolean has_next;
	
	public int total;
	
	public List<Comments> comments;
	
	public class Comments{
		
		public String content;
		
		public String id;
		
		public String image_ids;
		
		public String spec_id;
		
		public String reply;
		
		public String detailed_score;
		
		public String score;
		
		public String username;
		
		public String user_id;
		
		public String ontime_score;
		
		public String deleted;
		
		public String service_score;
		
		/**
		 * Images is declared beside Comments in CommentData, not nested inside it.
		 */
		public List<Images> images;
		
		public String spec;
		
		public String product_id;
		
		public String taste_score;
		
		public String order_id;
		
		public String created_at;
		
	}
	
	public class Images{
		
		public String id;
		public String s_path;
		/**
		 * Paths come in s_, m_ and l_ variants, but only the m_ and l_ variants have width and
		 * height, and those are strings.
		 */
		public String l_height;
		public String m_path;
		public String l_width;
		public String m_height;
		public String l_path;
		public String m_width;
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
	
}
