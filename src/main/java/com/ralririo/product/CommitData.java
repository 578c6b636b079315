/*
 * Holds one page of comments: an average score, the parsed comment items and whether a next page
 * exists. parser builds it from an ApiResponse, and the Parcel constructor and writeToParcel
 * serialize the same three fields in the same order.
 */
package com.ralririo.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralririo.productCommon.CommontItemData;
import com.fenvatix.common.json.JsonArrayWrapper;
import com.fenvatix.common.json.ApiResponse;

import java.util.ArrayList;

public class CommitData implements Parcelable {
    public final String TAG = "com.ralririo.product.ProductBrand";

    public String avg_score;
    public ArrayList<CommontItemData> recommend;
    public boolean has_next;

    public CommitData() {
    }

    protected CommitData(Parcel in) {
        // Read order (string, byte, list) must match writeToParcel exactly or fields get mixed up.
        avg_score =in.readString();
        has_next = in.readByte() != 0;

        // Created here before readList fills it, so after unparcelling recommend is a list rather
        // than null.
        recommend = new ArrayList<CommontItemData>();
        in.readList(recommend, CommontItemData.class.getClassLoader());
    }


    public static final Creator<CommitData> CREATOR = new Creator<CommitData>() {
        @Override
        public CommitData createFromParcel(Parcel source) {
            return new CommitData(source);
        }

        @Override
        public CommitData[] newArray(int size) {
            return new CommitData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(avg_score);
        dest.writeByte((byte) (has_next ? 1 : 0));
        dest.writeList(recommend);
    }

    public static CommitData parser(ApiResponse object) {
        // A null response gives a null result instead of an empty object.
        if (object == null) return null;
        CommitData item = new CommitData();

        item.avg_score = object.getString("avg_score");
        item.has_next = object.getBoolean("has_next");


        JsonArrayWrapper array = object.getArray("comments");
        // recommend stays null when "comments" is missing or empty; entries for which
        // CommontItemData.parser returns null are skipped, so 3 comments with one rejected give a
        // list of 2.
        if (array != null && array.size() > 0) {
            item.recommend = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                // Each array element is cast to ApiResponse; any other element type throws
                // ClassCastException.
                ApiResponse sepec = (ApiResponse) array.get(i);
                CommontItemData sub = CommontItemData.parser(sepec);
                if (sub != null) {
                    item.recommend.add(sub);
                }
            }
        }

        return item;
    }
}
