/*
 * Holds one anniversary type option, an id and a display name, parsed from an ApiResponse and
 * passed between components through a Parcel.
 */
package com.ralririo.friend;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.ApiResponse;

public class FriendMemorialData extends BaseItemData implements Parcelable {
    public final String TAG = FriendItemData.class.getName();
    public String type;
    public String type_name;

    public FriendMemorialData( ) {
        super( );
    }

    /**
     * The response keys id and name land in type and type_name respectively, so type holds the id
     * string.
     */
    public static FriendMemorialData parser(ApiResponse object) {
        FriendMemorialData item = new FriendMemorialData( );
        item.type = object.getString("id");
        item.type_name = object.getString("name");
        return item;
    }

    @Override
    public int describeContents() {
        // Returns 0 as no field holds a file descriptor.
        return 0;
    }

    /**
     * Reads type then type_name, the same order writeToParcel writes them; swapping either side
     * would exchange the two values.
     */
    public static final Parcelable.Creator<FriendMemorialData> CREATOR = new Parcelable.Creator<FriendMemorialData>() {
        @Override
        public FriendMemorialData createFromParcel(Parcel source) {
            FriendMemorialData data= new FriendMemorialData();
            data.type = source.readString();
            data.type_name = source.readString();
            return data;
        }

        @Override
        public FriendMemorialData[] newArray(int size) {
            return new FriendMemorialData[size];
        }
    };

    @Override
    public void  writeToParcel(Parcel dest, int flags){
        dest.writeString(type);
        dest.writeString(type_name);
    }
}
