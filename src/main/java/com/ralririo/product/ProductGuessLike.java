/*
 * Holds a product summary: id, title, prices, image path and size, and brand, all as strings.
 * parser copies the nine fields from an ApiResponse, and the Parcel constructor reads the same
 * nine strings in the order writeToParcel writes them. It extends BaseItemData and is Parcelable
 * so it can be passed in a Bundle or Intent.
 */
package com.ralririo.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.ApiResponse;

public class ProductGuessLike extends BaseItemData implements Parcelable {
    public final String TAG = "com.ralririo.product.ProductInfoImage";

    public String id;
    public String title;
    public String price;
    /**
     * Image dimensions are kept as strings; callers must convert them before using them as
     * numbers.
     */
    public String image_width;
    public String image_height;
    public String image_path;
    public String market_price;
    public String brand_id;
    public String brand_name;

    public ProductGuessLike() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means adding it
     * at the same position in both.
     */
    protected ProductGuessLike(Parcel in) {
        id = in.readString();
        title = in.readString();
        price = in.readString();
        image_width = in.readString();
        image_height = in.readString();
        image_path = in.readString();
        market_price = in.readString();
        brand_id = in.readString();
        brand_name = in.readString();
    }


    public static final Creator<ProductGuessLike> CREATOR = new Creator<ProductGuessLike>() {
        @Override
        public ProductGuessLike createFromParcel(Parcel source) {
            return new ProductGuessLike(source);
        }

        @Override
        public ProductGuessLike[] newArray(int size) {
            return new ProductGuessLike[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(price);
        dest.writeString(image_width);
        dest.writeString(image_height);
        dest.writeString(image_path);
        dest.writeString(market_price);
        dest.writeString(brand_id);
        dest.writeString(brand_name);
    }

    /**
     * Unlike the other parsers here it has no null check: a null object throws
     * NullPointerException at the first getString.
     */
    public static ProductGuessLike parser(ApiResponse object) {
        ProductGuessLike item = new ProductGuessLike();
        item.id = object.getString("id");
        item.title = object.getString("title");
        item.price = object.getString("price");
        item.image_width = object.getString("image_width");
        item.image_height = object.getString("image_height");
        item.image_path = object.getString("image_path");
        item.market_price = object.getString("market_price");
        item.brand_id = object.getString("brand_id");
        item.brand_name = object.getString("brand_name");
        return item;
    }
}
