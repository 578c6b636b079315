/*
 * Models one product line of an order, parsed from a response object and passed between Android
 * components as a Parcelable. parser fills the scalar fields and reshapes the "charges" array into
 * a list that starts with one summary entry for charges without remarks, followed by each charge
 * that has a remark. It also turns "diy_image_paths" into DiyImgItem entries that repeat the
 * product and spec names. parseList applies parser over an array, and the nested OrderInfoCharge
 * and DiyImgItem types each carry their own Parcelable write and read, which must stay in matching
 * order.
 */
package com.ralririo.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

import java.util.ArrayList;

public class OrderInfoProduct implements Parcelable {

    public String id; 
    public String orderId;
    public String productId;
    public String productName;
    public String specId;
    public String specName;
    public String imagePath;
    public int quantity;
    public String marketPrice;
    public String price;
    public String totalAmount;
    public String finalAmount;
    public String gift;
    public ArrayList<OrderInfoCharge> charges; 
    public ArrayList<DiyImgItem> diyImages;

    /**
     * Returns null for a null object; quantity is read as a long and cast to int, and charges and
     * diyImages stay null when their arrays are absent.
     */
    public static OrderInfoProduct parser(ApiResponse object){
        if(object==null) return null;
        OrderInfoProduct product = new OrderInfoProduct();
        product.id = object.getString("id");
        product.orderId = object.getString("order_id");
        product.productId = object.getString("product_id");
        product.productName = object.getString("product_name");
        product.specId = object.getString("spec_id");
        product.specName = object.getString("spec_name");
        product.imagePath = object.getString("image_path");
        product.quantity = (int)object.getLong("quantity");
        product.marketPrice = object.getString("market_price");
        product.price = object.getString("price");
        product.totalAmount = object.getString("total_amount");
        product.finalAmount = object.getString("final_amount");
        product.gift = object.getString("gift");
        JsonArrayWrapper arrayCharges = object.getArray("charges");
        if(arrayCharges!=null){
            product.charges = new ArrayList<OrderInfoCharge>();
            StringBuilder sb = new StringBuilder();
            for(int i=0;i<arrayCharges.size();i++){
                if(i!=0){
                    sb.append(" ");
                }
                OrderInfoCharge charge = OrderInfoCharge.parser((ApiResponse)arrayCharges.get(i));
                // TextUtils.isEmpty counts a null remark the same as an empty one, so such a
                // charge joins the summary.
                if(TextUtils.isEmpty(charge.remark)){
                    sb.append(charge.chargeName).append("*").append(charge.quantity).append("\uff1b");
                }
            }
            // The summary travels as its own OrderInfoCharge with only summary set. It is added
            // only if something besides spaces was written, so an empty array, or one whose
            // charges all have remarks, adds no summary entry.
            OrderInfoCharge charge = new OrderInfoCharge();
            charge.summary = sb.toString();
            if(!TextUtils.isEmpty(charge.summary.trim())){
                product.charges.add(charge);
            }
            // A second pass re-parses each element, so the remarked charges come after the
            // summary, in their array order.
            for(int i=0;i<arrayCharges.size();i++){
                OrderInfoCharge c = OrderInfoCharge.parser((ApiResponse)arrayCharges.get(i));
                if(!TextUtils.isEmpty(c.remark)){
                    product.charges.add(c);
                }
            }
        }
        // Each element's toString becomes an image path, and the product and spec names are copied
        // so each DiyImgItem carries them without a reference back to the product.
        JsonArrayWrapper array = object.getArray("diy_image_paths");
        if(array!=null){
            product.diyImages = new ArrayList<OrderInfoProduct.DiyImgItem>();
            for(int i=0;i<array.size();i++){
                DiyImgItem item = new DiyImgItem();
                item.productName = product.productName;
                item.specName = product.specName;
                item.imagePath = array.get(i).toString();
                product.diyImages.add(item);
            }
        }
        return product;
    }

    /**
     * Null or an empty array gives null, not an empty list; otherwise null results of parser are
     * skipped, which happens only for null elements.
     */
    public static ArrayList<OrderInfoProduct> parseList(JsonArrayWrapper array) {
        if(array == null || array.size() < 1 ){
            return null;
        }
        ArrayList<OrderInfoProduct> list = new ArrayList<OrderInfoProduct>();
        for(int i= 0, size = array.size(); i < size; i++){
            ApiResponse object1 = (ApiResponse) array.get(i);
            OrderInfoProduct model = OrderInfoProduct.parser(object1);
            if(model != null) list.add(model);
        }
        return list;
    }


    // //////// Parcelable //////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the thirteen scalar fields, in the order createFromParcel reads them; charges
     * and diyImages are not in the parcel, so a rebuilt product has both lists null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(orderId);
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeString(specId);
        dest.writeString(specName);
        dest.writeString(imagePath);
        dest.writeInt(quantity);
        dest.writeString(marketPrice);
        dest.writeString(price);
        dest.writeString(totalAmount);
        dest.writeString(finalAmount);
        dest.writeString(gift);
    }

    public static final Parcelable.Creator<OrderInfoProduct> CREATOR = new Parcelable.Creator<OrderInfoProduct>() {
        @Override
        public OrderInfoProduct createFromParcel(Parcel in) {
            
              OrderInfoProduct product = new OrderInfoProduct();
              product.id = in.readString();
              product.orderId = in.readString();
              product.productId = in.readString();
              product.productName = in.readString();
              product.specId = in.readString();
              product.specName = in.readString();
              product.imagePath = in.readString();
              product.quantity = in.readInt();
              product.marketPrice = in.readString();
              product.price = in.readString();
              product.totalAmount = in.readString();
              product.finalAmount = in.readString();
              product.gift = in.readString();
              return product;
        }

        @Override
        public OrderInfoProduct[] newArray(int size) {
            return new OrderInfoProduct[size];
        }
    };

    /**
     * One charge line: either a parsed charge with name, quantity and remark, or a synthetic entry
     * that carries only summary.
     */
    public static class OrderInfoCharge implements Parcelable {
        public String remark;
        public String chargeName;
        public String quantity;
        public String summary;

        /**
         * Sets name, quantity and remark only; summary is filled in by OrderInfoProduct.parser for
         * its summary entry.
         */
        public static OrderInfoCharge parser(ApiResponse json) {
            OrderInfoCharge charge = new OrderInfoCharge();
            charge.chargeName = json.getString("charge_name");
            charge.quantity = json.getString("quantity");
            charge.remark = json.getString("remark");
            return charge;
        }

        // //////// Parcelable //////////////////

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The field order here (name, quantity, remark, summary) must match createFromParcel
         * below.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
             dest.writeString(chargeName);
             dest.writeString(quantity);
             dest.writeString(remark);
             dest.writeString(summary);
        }

        public static final Parcelable.Creator<OrderInfoCharge> CREATOR = new Parcelable.Creator<OrderInfoCharge>() {
            @Override
            public OrderInfoCharge createFromParcel(Parcel in) {
                
                 OrderInfoCharge charge = new OrderInfoCharge();
                 charge.chargeName = in.readString();
                 charge.quantity = in.readString();
                 charge.remark = in.readString();
                 charge.summary = in.readString();
                 return charge;
            }

            @Override
            public OrderInfoCharge[] newArray(int size) {
                return new OrderInfoCharge[size];
            }
        };
    }

    /**
     * One DIY image of an order line, holding the image path together with copies of its product
     * and spec names.
     */
    public static class DiyImgItem implements Parcelable{
        public String productName;
        public String specName;
        public String imagePath;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes name, spec and path in the order createFromParcel reads them back.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
             dest.writeString(productName);
             dest.writeString(specName);
             dest.writeString(imagePath);
        }

        public static final Parcelable.Creator<DiyImgItem> CREATOR = new Parcelable.Creator<DiyImgItem>() {
            @Override
            public DiyImgItem createFromParcel(Parcel in) {
                
                 DiyImgItem item = new DiyImgItem();
                 item.productName = in.readString();
                 item.specName = in.readString();
                 item.imagePath = in.readString();
                 return item;
            }

            @Override
            public DiyImgItem[] newArray(int size) {
                return new DiyImgItem[size];
            }
        };
    }
}
