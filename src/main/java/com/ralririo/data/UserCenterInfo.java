/*
 * Holds the profile summary for a user-centre screen, parsed from the "info" object nested in a
 * response. parse is the only way to build one and reads every key with get*, so any absent or
 * mistyped key throws JSONException and no object is returned. Order counts and wallet values are
 * public fields; the profile fields are private behind getters.
 */
package com.ralririo.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterInfo {


	private String name ;
	private String username ;
	private int gender ;
	private String photoPath;
	private String points;
	private String birthYear ;
	private String birthMonth ;
	private String birthDay;
	/**
	 * 是否绑定第三方
	 */
	private String isBind;
	/**
	 * Pending-order counts copied straight from wait_pay, wait_receive and wait_comment; getInt
	 * also accepts numeric strings such as "3".
	 */
	public int waitPay;//带付款
	public int waitReceive;//待收货
	public int waitComment ; //待评论
	public String userMoney;
	public String actCoupon;
	public String brandCoupon;
	private String nickname ;
	public String userBenefit;
	
	public String getUserBenefit() {
		return userBenefit;
	}

	private UserCenterInfo() {
	}
	
	public static UserCenterInfo parse(JSONObject json) throws JSONException {
		UserCenterInfo user = new UserCenterInfo();
		JSONObject jsonObject = json.getJSONObject("info");
		
		user.name = jsonObject.getString("name");
		user.username = jsonObject.getString("username") ;
		user.nickname = jsonObject.getString("nickname") ;
		user.gender = jsonObject.getInt("gender") ;
		user.photoPath = jsonObject.getString("photo_path");
		user.points = jsonObject.getString("points");
		user.birthYear = jsonObject.getString("birth_year");
		user.birthMonth = jsonObject.getString("birth_month");
		user.birthDay = jsonObject.getString("birth_day");
		// is_bind is kept as the raw string, not converted to a flag.
		user.isBind = jsonObject.getString("is_bind");
		user.waitPay =jsonObject.getInt("wait_pay");
		user.waitReceive =jsonObject.getInt("wait_receive");
		user.waitComment =jsonObject.getInt("wait_comment");
		user.userMoney = jsonObject.getString("user_money");
		user.actCoupon = jsonObject.getString("act_coupon");
		user.brandCoupon = jsonObject.getString("brand_coupon");
		// The key must match the response exactly as user_benifit; changing its spelling here
		// would make every parse throw.
		user.userBenefit = jsonObject.getString("user_benifit");
		return user;
	}

	public String getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUsername() {
		return username;
	}

	public int getGender() {
		return gender;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public String getPoints() {
		return points;
	}

	public String getBirthYear() {
		return birthYear;
	}

	public String getBirthMonth() {
		return birthMonth;
	}

	public String getBirthDay() {
		return birthDay;
	}




}
