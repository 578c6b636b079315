/*
 * Represents one brand parsed from a JSON object, usable as a list item through BaseItemData and
 * passed between Android components as a Parcelable. parser fills the string fields from
 * same-named keys, writeToParcel flattens them, and CREATOR rebuilds an instance by reading them
 * back in the same order. Two instances are equal when their id strings match.
 */
package com.ralririo.brand;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.ApiResponse;

public class BrandItemData
        extends BaseItemData
        implements Parcelable {
    public String id;
    public String name;
    /**
     * Kept as the raw string, unlike BrandInfoData which splits it into an array.
     */
    public String cake_types;
    public String has_bread;
    public String bread_description;
    public String short_description;
    public String description;
    public String image_id;
    public String image_path;
    public String sort_num;
    public String ship_amount;
    public String can_ship;
    public String can_take;
    public String open_from;
    public String open_to;
    public String ship_from;
    public String ship_to;
    public String ahead_time;
    public String ship_rule;
    public String status;
    public String created_at;

    public final String TAG = "com.ralririo.brand.BrandItemData";

    @Override
    public boolean equals(Object o) {
        boolean res = false;
        if (o == this) {
            return true;
        }
        if (!(o instanceof BrandItemData)) {
            return false;
        }
        BrandItemData brand = (BrandItemData) o;

        if (TextUtils.equals(brand.id, id)) {

            res = true;
        }

        return res;
    }

    /**
     * Returns null for a null object; each field otherwise gets whatever getString returns for its
     * key.
     */
    public static BrandItemData parser(ApiResponse object) {
        if (object == null) return null;

        BrandItemData brand = new BrandItemData();

        brand.id = object.getString("id");
        brand.name = object.getString("name");
        brand.cake_types = object.getString("cake_types");
        brand.has_bread = object.getString("has_bread");
        brand.bread_description = object.getString("bread_description");
        brand.short_description = object.getString("short_description");
        brand.image_id = object.getString("image_id");
        brand.image_path = object.getString("image_path");
        brand.sort_num = object.getString("sort_num");
        // The key here is ship_amount, whereas BrandInfoData reads shipping_amount.
        brand.ship_amount = object.getString("ship_amount");
        brand.can_take = object.getString("can_take");
        brand.can_ship = object.getString("can_ship");
        brand.open_from = object.getString("open_from");
        brand.open_to = object.getString("open_to");
        brand.ship_from = object.getString("ship_from");
        brand.ship_to = object.getString("ship_to");
        brand.ahead_time = object.getString("ahead_time");
        brand.status = object.getString("status");
        brand.ship_rule = object.getString("ship_rule");
        brand.created_at = object.getString("created_at");

        return brand;
    }

    /**
     * Uses the raw Creator type, so createFromParcel and newArray return Object and Object[]; the
     * typed helpers below do the actual work.
     */
    public static final Creator<BrandItemData> CREATOR =
            new Creator() {
                @Override
                public Object createFromParcel(Parcel objParcel) {
                    return readBrandItem(objParcel);
                }

                @Override
                public Object[] newArray(int size) {
                    return newBrandItemArray(size);
                }

                // Reads fields in exactly the order writeToParcel writes them, including can_take
                // before can_ship and status before ship_rule; changing one side without the other
                // shifts every later field into the wrong slot.
                public BrandItemData readBrandItem(Parcel parcel) {

                    BrandItemData group = new BrandItemData();

                    group.id = parcel.readString();
                    group.name = parcel.readString();
                    group.cake_types = parcel.readString();
                    group.has_bread = parcel.readString();
                    group.bread_description = parcel.readString();
                    group.short_description = parcel.readString();
                    group.image_id = parcel.readString();
                    group.image_path = parcel.readString();
                    group.sort_num = parcel.readString();
                    group.ship_amount = parcel.readString();
                    group.can_take = parcel.readString();
                    group.can_ship = parcel.readString();
                    group.open_from = parcel.readString();
                    group.open_to = parcel.readString();
                    group.ship_from = parcel.readString();
                    group.ship_to = parcel.readString();
                    group.ahead_time = parcel.readString();
                    group.status = parcel.readString();
                    group.ship_rule = parcel.readString();
                    group.created_at = parcel.readString();


                    return group;
                }

                public BrandItemData[] newBrandItemArray(int size) {
                    return new BrandItemData[size];
                }

            };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public String getPhotoUrl() {

        // Same source as brandimgeData and AppItemInfo use for their photo URL: the image_path
        // key.
        return image_path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(cake_types);
        dest.writeString(has_bread);
        dest.writeString(bread_description);
        dest.writeString(short_description);
        dest.writeString(image_id);
        dest.writeString(image_path);
        dest.writeString(sort_num);
        dest.writeString(ship_amount);
        dest.writeString(can_take);
        dest.writeString(can_ship);
        dest.writeString(open_from);
        dest.writeString(open_to);
        dest.writeString(ship_from);
        dest.writeString(ship_to);
        dest.writeString(ahead_time);
        dest.writeString(status);
        dest.writeString(ship_rule);
        dest.writeString(created_at);

    }
}
