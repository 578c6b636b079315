/*
 * Represents one friend or anniversary entry in a birthday list, filled from an ApiResponse by
 * parser and carried between components through a hand-written Parcel round trip. parser copies
 * every string field by key, derives showBirthday from birthday, turns can_buy into a boolean and
 * picks a default avatar drawable from gender. writeToParcel and CREATOR must write and read the
 * same fields in the same order, since Parcel values carry no names.
 */
package com.ralririo.friend;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.privino.cake.R;
import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.util.CommonUtils;

import java.io.Serializable;

public class FriendItemData extends BaseItemData implements Serializable {
	public final String TAG = FriendItemData.class.getName();
	public String id;
	public String user_id;
	public String name;
	public String next_birthday;
	public String phone;
	public String birthday;
	/**
	 * Derived rather than read from the response: the month-day form of birthday produced in
	 * parser, then carried as-is through the Parcel.
	 */
	public String showBirthday;
	public String birtyday_type;
	public String notify;
	public String notify_1;
	public String notify_3;
	public String notify_5;
	public String address;
	public String created_at;

	public String gender;
	public String birth_text;
	public String horoscope;
	public String horoscope_text;
	public String zodiac;
	public String zodiac_text;
	public String notice;
	public String fphoto_path;
	public String anniversary_type;
	public String anniversary_name;
	public String anniversary_age;
	public String relation;
	public String remarks;

	public String age;
	public String anniversary_tid;
	/**
	 * True for every can_buy value except the exact string "0", so an empty or other value still
	 * allows buying.
	 */
	public boolean can_buy;
	public int day_left;
	/**
	 * Drawable resource id chosen from gender; stays 0 when gender is outside 0 to 2.
	 */
	public int ImgeResid;

	public FriendItemData( ) {
		super( );
	}


	/**
	 * Field order is free except that showBirthday must follow birthday and the avatar choice must
	 * follow gender, since both read the value already stored on item.
	 */
	public static FriendItemData parser(ApiResponse object, int idIdex) {
		FriendItemData item = new FriendItemData( );
		item.id = object.getString("id");
		item.user_id = object.getString("user_id");
		item.name = object.getString("name");
		item.phone = object.getString("phone");
		item.next_birthday = object.getString("next_birthday");
		item.birthday = object.getString("birthday");
		item.showBirthday = CommonUtils.formatMonthDay(item.birthday);
		item.birtyday_type = object.getString("birthday_type");
		item.notify = object.getString("notify");
		item.notify_1 = object.getString("notify_1");
		item.notify_3 = object.getString("notify_3");
		item.notify_5 = object.getString("notify_5");
		item.created_at = object.getString("created_at");
		// TextUtils.equals treats null against "0" as different, so a null can_buy also gives
		// true.
		item.can_buy = !TextUtils.equals(object.getString("can_buy"), "0");
		// day_left is narrowed to int from whatever number getNumber returns.
		item.day_left = (int) object.getNumber("day_left");
		item.age = object.getString("age");

		item.gender = object.getString("gender");
		item.birth_text = object.getString("birth_text");
		item.horoscope  = object.getString("horoscope");
		item.horoscope_text  = object.getString("horoscope_text");
		item.zodiac = object.getString("zodiac");
		item.zodiac_text = object.getString("zodiac_text");
		item.notice = object.getString("notice");
		item.fphoto_path = object.getString("fphoto_path");

		item.anniversary_type = object.getString("anniversary_type");
		item.anniversary_name = object.getString("anniversary_name");
		item.anniversary_age = object.getString("anniversary_age");
		item.relation = object.getString("relation");
		item.remarks = object.getString("remarks");
		item.address = object.getString("address");
		item.anniversary_tid = object.getString("anniversary_tid");
	    // Integer.parseInt throws NumberFormatException if gender is null, empty or not a number,
	    // which aborts parser; e.g. "1" picks the male default, "2" the female, "0" the unknown
	    // one, and "7" leaves ImgeResid at 0.
	    switch (Integer.parseInt(item.gender)) {
			case 0:
				item.ImgeResid = R.drawable.cu_photo_default_unknown;
				break;
			case 1:
				item.ImgeResid = R.drawable.cu_photo_default_male;
				break;
			case 2:
				item.ImgeResid = R.drawable.cu_photo_default_female;
				break;
			default:
				break;
		}
		return item;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; inserting or moving a field on
	 * one side only would shift every later value into the wrong field.
	 */
	public static final Parcelable.Creator<FriendItemData> CREATOR = new Parcelable.Creator<FriendItemData>() {
		@Override
		public FriendItemData createFromParcel(Parcel source) {
			FriendItemData data= new FriendItemData();
			data.id = source.readString();
			data.user_id = source.readString();
			data.name = source.readString();
			data.phone = source.readString();
			data.next_birthday = source.readString();
			data.birthday = source.readString();
			data.showBirthday = source.readString();
			data.birtyday_type = source.readString();
			data.notify = source.readString();
			data.notify_1 = source.readString();;
			data.notify_3 = source.readString();;
			data.notify_5 = source.readString();;
			data.created_at = source.readString();

			data.gender = source.readString();;
			data.birth_text = source.readString();;
			data.horoscope  = source.readString();;
			data.horoscope_text  = source.readString();;
			data.zodiac = source.readString();;
			data.zodiac_text = source.readString();;
			data.notice = source.readString();;
			data.fphoto_path = source.readString();;

			data.anniversary_type = source.readString();;
			data.anniversary_name = source.readString();;
			data.anniversary_age = source.readString();;
			data.relation = source.readString();;
			data.remarks = source.readString();;
			data.address = source.readString();
			data.anniversary_tid = source.readString();
			data.age = source.readString();
			// can_buy travels as an int, written as 1 or 0 and read back with any non-zero value
			// meaning true.
			data.can_buy = source.readInt() != 0;
			data.day_left = source.readInt();
			data.ImgeResid = source.readInt();
			return data;
		}

		@Override
		public FriendItemData[] newArray(int size) {
			return new FriendItemData[size];
		}
	};

	/**
	 * The three ints go last, after all 29 strings, matching the read order in CREATOR.
	 */
	public void  writeToParcel(Parcel dest, int flags){
		dest.writeString(id);
		dest.writeString(user_id);
		dest.writeString(name);
		dest.writeString(phone);
		dest.writeString(next_birthday);
		dest.writeString(birthday);
		dest.writeString(showBirthday);
		dest.writeString(birtyday_type);
		dest.writeString(notify);
		dest.writeString(notify_1);
		dest.writeString(notify_3);
		dest.writeString(notify_5);
		dest.writeString(created_at);

		dest.writeString(gender);
		dest.writeString(birth_text);
		dest.writeString(horoscope);
		dest.writeString(horoscope_text);
		dest.writeString(zodiac);
		dest.writeString(zodiac_text);
		dest.writeString(notice);
		dest.writeString(fphoto_path);
		dest.writeString(anniversary_type);
		dest.writeString(anniversary_name);
		dest.writeString(anniversary_age);
		dest.writeString(relation);
		dest.writeString(remarks);
		dest.writeString(address);
		dest.writeString(anniversary_tid);
		dest.writeString(age);
		dest.writeInt(can_buy ? 1 : 0);
		dest.writeInt(day_left);
		dest.writeInt(ImgeResid);


	}
}
