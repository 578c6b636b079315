/*
 * Wraps a friend list response, with a status code and msg beside data, whose friends list holds
 * Friend records with birthday, horoscope, zodiac, phone and notify fields.
 */
package com.syvenex.main;

import java.util.List;



public class FriendListData {

	public String msg;
	
	public int status;
	
	public Data data;
	
	public class Data{
		
		public List<Friend> friends;
		
	}
	
	public class Friend{
		
		public String age;
	
		public String birth_text;
	
		public String next_birthday;
	
		public String birthday;
	
		public String id;
	
		/**
		 * can_buy and day_left are the only int fields; ages and dates are strings.
		 */
		public int can_buy;
	
		public String gender;
	
		public String notice;
	
		public String notify_5;
		
		public String notify_3;
	
		public String notify_1;
	
		public String horoscope;
	
		public String birthday_type;
	
		public String created_at;
	
		public String phone;
	
		public String notify;
	
		public String horoscope_text;
	
		public int day_left;
	
		public String name;
	
		public String user_id;
	
		public String zodiac;
	
		public String zodiac_text;
	}
	
}
