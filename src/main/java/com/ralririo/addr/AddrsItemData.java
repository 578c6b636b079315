/*
 * Models one delivery address from the API and carries it between Android components as a
 * Parcelable. parser maps the JSON fields, substituting empty strings for a missing name, addr or
 * phone, and turns the numeric is_default into a boolean. writeToParcel and CREATOR.readItem then
 * move the same fields in one shared order.
 */
package com.ralririo.addr;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.ApiResponse;

public class AddrsItemData extends BaseItemData implements Parcelable {
    public final String TAG = AddrsItemData.class.getName();
    public String id;// 地址ID
    public String user_id;// 用户ID
    public String name;// 收货人
    public String province;//  省
    public String city;//  市
    public String city_id;//  商圈ID
    public String is_can_ship;//  是否在商圈内 0 否  1 是
    public String delivery_amount;//  外送费
    public String landmark;
    public String area;//  区县
    public String addr;//  详细地址
    public String zip;//  邮编
    public String phone;//  联系电话
    public String ship_time;//  可发送时间
    public boolean is_default;//  是否为默认地址 0:false  1: true
    public String created_at;//  始创建时间
    public String last_used_at;//  上次使用时间
    
    /**
     * Neither parsed nor parcelled, so it starts false on parsed items and is false again on any
     * copy read from a parcel.
     */
    public boolean defaultSelect;


    /**
     * Returns null for null input; otherwise every field comes from the key of the same name, and
     * only name, addr and phone are guaranteed non-null afterwards.
     */
    public static AddrsItemData parser(ApiResponse object) {
        if (object == null){
            return null;
        }
        AddrsItemData ret = new AddrsItemData();
        ret.id = object.getString("id");
        ret.user_id = object.getString("user_id");
        ret.name = object.getString("name");
        // Keeps name non-null when the key is absent or null; addr and phone below get the same
        // treatment.
        if (ret.name == null) {
            ret.name = "";
        }
        ret.province = object.getString("province");
        ret.city = object.getString("city");
        ret.city_id = object.getString("city_id");
        ret.delivery_amount = object.getString("delivery_amount");
        ret.landmark = object.getString("landmark");
        ret.area = object.getString("area");
        ret.is_can_ship = object.getString("is_can_ship");
        ret.addr = object.getString("addr");
        if (ret.addr == null) {
            ret.addr = "";
        }
        ret.zip = object.getString("zip");
        ret.phone = object.getString("phone");
        if (ret.phone == null) {
            ret.phone = "";
        }
        ret.ship_time = object.getString("ship_time");
        // Any non-zero value counts as default, so 1 and 2 both give true and only 0 gives false.
        long isDeault = object.getLong("is_default");
        ret.is_default = isDeault != 0;
        ret.created_at = object.getString("created_at");
        ret.last_used_at = object.getString("last_used_at");
        return ret;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the exact order readItem reads them; the boolean goes out as int 1 or 0
     * between the strings, so its position must stay matched as well.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(user_id);
        dest.writeString(name);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(city_id);
        dest.writeString(is_can_ship);
        dest.writeString(delivery_amount);
        dest.writeString(landmark);
        dest.writeString(area);
        dest.writeString(addr);
        dest.writeString(zip);
        dest.writeString(phone);
        dest.writeString(ship_time);
        dest.writeInt(is_default ? 1 : 0);
        dest.writeString(created_at);
        dest.writeString(last_used_at);
    }

    public static final Creator<AddrsItemData> CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            return readItem(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        // Rebuilds an item by reading fields in writeToParcel's order; a mismatch would assign
        // each later value to the wrong field.
        public AddrsItemData readItem(Parcel in) {
            AddrsItemData data = new AddrsItemData();
            data.id = in.readString();
            data.user_id = in.readString();
            data.name = in.readString();
            data.province = in.readString();
            data.city = in.readString();
            data.city_id = in.readString();
            data.is_can_ship = in.readString();
            data.delivery_amount = in.readString();
            data.landmark = in.readString();
            data.area = in.readString();
            data.addr = in.readString();
            data.zip = in.readString();
            data.phone = in.readString();
            data.ship_time = in.readString();
            // Only 1 maps back to true, which matches the 1 or 0 that writeToParcel writes.
            int value = in.readInt();
            data.is_default = value == 1 ? true : false;
            data.created_at = in.readString();
            data.last_used_at = in.readString();
            return data;
        }

        public AddrsItemData[] createArray(int size) {
            return new AddrsItemData[size];
        }
    };
}
