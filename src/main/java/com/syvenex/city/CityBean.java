/*
 * Holds one city record. It is filled either from an API response by parser or from a Parcel
 * through CREATOR. writeToParcel and readFromParcel must handle the fields in the same order. Two
 * beans count as equal when the superclass says so or their ids match.
 */
package com.syvenex.city;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.ApiResponse;

public class CityBean extends BaseItemData implements Parcelable {
    public String id;
    public String name;
    public String first_letter;
    public String sort_num;
    public String created_at;
    public boolean hot;

    public void parser(ApiResponse object) {
        id = object.getString("id");
        name = object.getString("name");
        first_letter = object.getString("first_letter");
        // A missing letter becomes "" so that it can serve as a Hashtable key in CityShowDatas,
        // which rejects null keys.
        if (first_letter == null)
            first_letter = "";

        sort_num = object.getString("sort_num");
        created_at = object.getString("created_at");
        // Only an exact value of 1 marks a city as hot; any other number means not hot.
        hot = object.getLong("hot") == 1;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFirst_letter(String first_letter) {
        this.first_letter = first_letter;
    }

    public void setSort_num(String sort_num) {
        this.sort_num = sort_num;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // If the superclass comparison fails, any CityBean with the same id counts as equal.
        // TextUtils.equals also treats two null ids as equal.
        boolean find = super.equals(o);
        if (!find) {
            if (!(o instanceof CityBean)) {
                find = false;
            } else {
                CityBean data = (CityBean) o;
                if (TextUtils.equals(data.id, id))
                    find = true;
            }
        }
        return find;
    }

    public CityBean() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The fields are read in the order writeToParcel writes them; a mismatch would shift every
     * value.
     */
    public final void readFromParcel(Parcel in) {
        id = in.readString();
        name = in.readString();
        first_letter = in.readString();
        sort_num = in.readString();
        created_at = in.readString();
        hot = in.readInt() == 1 ? true : false;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(first_letter);
        dest.writeString(sort_num);
        dest.writeString(created_at);
        // The boolean is stored as 1 or 0 and read back by comparing with 1.
        dest.writeInt(hot ? 1 : 0);
    }

    public static final Parcelable.Creator<CityBean> CREATOR = new Parcelable.Creator<CityBean>() {
        public CityBean createFromParcel(Parcel in) {
            CityBean recom = new CityBean();
            recom.readFromParcel(in);
            return recom;
        }

        public CityBean[] newArray(int size) {
            return new CityBean[size];
        }
    };
}
