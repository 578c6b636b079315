/*
 * Reads a member's profile from the nested info object of an API response and lets it travel
 * between Android components as a Parcelable. parser fills the seven profile strings, and
 * writeToParcel and CREATOR copy the same seven strings out and back in one fixed order.
 */
package com.ralririo.member;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fenvatix.common.json.ApiResponse;

public class MemberInfoData implements Parcelable {
	public final String TAG = "com.ralririo.member.MemberInfoData";
	public String name;
	public String gender;
	public String photo_path;
	public String points;
	public String birth_year;
	public String birth_month;
	public String birth_day;
	
	public static MemberInfoData parser(ApiResponse data) {
		if (data == null) {
			return null;
		}
		ApiResponse infoBean = data.getObject("info");
		// A response without an info object gives null, the same as a null response.
		if (infoBean == null) {
			return null;
		}
		MemberInfoData memberInfo = new MemberInfoData();
		memberInfo.name = infoBean.getString("name");
		memberInfo.gender = infoBean.getString("gender");
		memberInfo.photo_path = infoBean.getString("photo_path");
		memberInfo.points = infoBean.getString("points");
		// TextUtils.isEmpty is true for both null and the empty string, so points is never null or
		// empty after parsing; a missing value becomes "0".
		if (TextUtils.isEmpty(memberInfo.points)) {
			memberInfo.points = "0";
		}
		memberInfo.birth_year = infoBean.getString("birth_year");
		memberInfo.birth_month = infoBean.getString("birth_month");
		memberInfo.birth_day = infoBean.getString("birth_day");
		return memberInfo;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// This write order is the read order in CREATOR; adding or moving a field means changing
		// both in step, or values shift into the wrong fields.
		dest.writeString(name);
		dest.writeString(gender);
		dest.writeString(photo_path);
		dest.writeString(points);
		dest.writeString(birth_year);
		dest.writeString(birth_month);
		dest.writeString(birth_day);
	}
	
	public static final Parcelable.Creator<MemberInfoData> CREATOR = new Parcelable.Creator<MemberInfoData>() {

		@Override
		public MemberInfoData createFromParcel(Parcel source) {
			MemberInfoData data = new MemberInfoData();
			data.name = source.readString();
			data.gender = source.readString();
			data.photo_path = source.readString();
			data.points = source.readString();
			data.birth_year = source.readString();
			data.birth_month = source.readString();
			data.birth_day = source.readString();
			return data;
		}

		@Override
		public MemberInfoData[] newArray(int size) {
			return new MemberInfoData[size];
		}
	};
	
	
}
