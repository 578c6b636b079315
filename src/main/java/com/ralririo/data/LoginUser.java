/*
 * Builds a read-only user record from a login response: parse reads a top-level token string and a
 * nested "user" object, copying its fields into private fields that only getters expose. The
 * private constructor makes parse the only way to get an instance, so every LoginUser has passed
 * through it. Keys read with get* are required and make parse throw JSONException when absent or
 * of the wrong type, while opt* keys fall back to an empty string or zero. The comma-separated
 * bind_types string is turned into three 0/1 flags for linked third-party accounts.
 */
package com.ralririo.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUser {
    private String token;

    private String id;
    private String username;
    private int status;
    private String photoPath;
    private String name;
    private int gender;
    private String description;
    private String emailAddress;
    private String mobilePhone;
    private String loginType;
    private String nickname;
    private int type;
    private String money;
    private String points;
    private int followCount;
    private int followerCount;
    private int likeCount;
    private int favCount;
    private String birthdayType;
    private String birthYear;
    private String birthMonth;
    private String birthDay;
    private String vcode;
    private String vcodeRetryTime;
    private String vcodeTime;
    private String createdAt;
    private String updatedAt;
    private String channelNo;
    private String activityId;
    private String regIp;
    private boolean deleted;
    private String mobilePlace;
    private String mobileProvince;

    /**
     * 1 marks a link name found in bind_types and 0 its absence; parse is the only place that sets
     * them.
     */
    private int bindWeixin = 0;
    private int bindWeibo = 0;
    private int bindQq = 0;

    private LoginUser() {

    }

    /**
     * Fails as a whole with JSONException on the first missing required key, so a partly filled
     * user is never returned.
     */
    public static LoginUser parse(JSONObject json) throws JSONException {
        LoginUser user = new LoginUser();

        user.token = json.getString("token");

        JSONObject jsonObject = json.getJSONObject("user");

        user.id = jsonObject.getString("id");
        user.username = jsonObject.getString("username");
        user.status = jsonObject.getInt("status");
        user.photoPath = jsonObject.getString("photo_path");
        user.name = jsonObject.getString("name");
        // gender uses optInt, so a missing or non-numeric value becomes 0 rather than an error.
        user.gender = jsonObject.optInt("gender");
        user.description = jsonObject.optString("description");
        user.emailAddress = jsonObject.optString("email_address");
        user.mobilePhone = jsonObject.getString("mobile_phone");
        user.loginType = jsonObject.optString("login_type");
        user.nickname = jsonObject.optString("nickname");
        user.type = jsonObject.getInt("type");
        user.money = jsonObject.getString("money");
        user.points = jsonObject.getString("points");
        user.followCount = jsonObject.getInt("follow_count");
        user.followerCount = jsonObject.getInt("follower_count");
        user.likeCount = jsonObject.getInt("like_count");
        user.favCount = jsonObject.getInt("fav_count");
        user.birthdayType = jsonObject.getString("birthday_type");
        user.birthYear = jsonObject.getString("birth_year");
        user.birthMonth = jsonObject.getString("birth_month");
        user.birthDay = jsonObject.getString("birth_day");
        user.vcode = jsonObject.optString("vcode");
        user.vcodeRetryTime = jsonObject.getString("vcode_retry_time");
        user.vcodeTime = jsonObject.optString("vcode_time");
        user.createdAt = jsonObject.getString("created_at");
        user.updatedAt = jsonObject.optString("updated_at");
        user.channelNo = jsonObject.getString("channel_no");
        user.activityId = jsonObject.getString("activity_id");
        user.regIp = jsonObject.getString("reg_ip");
        // Only the integer 1 counts as deleted; 0, 2 or any other number gives false.
        user.deleted = jsonObject.getInt("deleted") == 1;
        user.mobilePlace = jsonObject.getString("mobile_place");
        user.mobileProvince = jsonObject.optString("mobile_province");
        // bind_types is required even though it may be empty; e.g. "weixin,qq" sets bindWeixin and
        // bindQq to 1 and leaves bindWeibo at 0.
        String bindType = jsonObject.getString("bind_types");
        if (!TextUtils.isEmpty(bindType)) {
            String[] bindTypes = bindType.split(",");
            if (null != bindTypes && bindTypes.length > 0) {
                for (int i = 0; i < bindTypes.length; i++) {
                    // Matching is exact and case-sensitive with no trimming, so " qq" or "QQ"
                    // falls through and is ignored, as is any unknown name; a repeated name just
                    // sets the same flag again.
                    switch (bindTypes[i]) {
                        case "weixin":
                            user.bindWeixin = 1;
                            break;
                        case "weibo":
                            user.bindWeibo = 1;
                            break;
                        case "qq":
                            user.bindQq = 1;
                            break;

                    }
                }
            }
        }


        return user;
    }

    public String getToken() {
        return token;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public int getGender() {
        return gender;
    }

    public String getBirthdayType() {
        return birthdayType;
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

    public int getBindWeixin() {
        return bindWeixin;
    }

    public int getBindWeibo() {
        return bindWeibo;
    }

    public int getBindQq() {
        return bindQq;
    }
}
