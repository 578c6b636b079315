/*
 * Builds the checkout form model from one API response. It covers money and delivery texts, brand,
 * coupons, pick-up and delivery dates and times, payment ways, products, default address and a
 * checkout flag. parser hands each section to the matching class's parser, and those return null
 * for a missing or empty array, so list fields may be null. Each DIY product is also expanded into
 * one DiyProduct per unit.
 */
package com.ralririo.cart;

import com.ralririo.data.AddressData;
import com.ralririo.data.OrderProduct;
import com.ralririo.product.ProductBrand;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FormData {
    public final String TAG = "com.ralririo.cart.FormData";
    public CouponDatas coupons;
    public ArrayList<ItemDate> take_dates, delivery_dates;
    public ArrayList<ItemValidateDate> validate_take_dates,
            validate_delivery_dates;
    public ArrayList<TimeData> take_times, delivery_times;
    public ArrayList<TimeValidateData> validate_take_times,
            validate_delivery_times;
    public ArrayList<PayWay> payways;
    public ArrayList<OrderProduct> products = null;
    public ArrayList<DiyProduct> diyProducts;

    public String amount, redPacket;
    public boolean can_same, can_stable;
    public String activity_amount, user_money_notice, user_money,
            delivery_amount, cart_id, delivery_text, distribution_remind;
    public AddressData defAddr = null;
    public Flag flag;
    public ProductBrand brand;
    public boolean forbid_use_money;

    public int sInsuranceHint;

    /**
     * True only when parsing produced at least one DIY unit. diyProducts stays null when the
     * response has no products.
     */
    public boolean hasDiy() {
        return diyProducts != null && diyProducts.size() > 0;
    }

    public static FormData parser(ApiResponse object) {
        if (object == null) {
            return null;
        }
        FormData data = new FormData();
        // Only the exact string "1" sets the flag.
        data.forbid_use_money = object.getString("forbid_use_money").equals("1");
        data.user_money = object.getString("user_money");
        data.user_money_notice = object.getString("user_money_notice");
        data.redPacket = object.getString("red_packet");
        data.cart_id = object.getString("cart_id");
        data.delivery_amount = object.getString("delivery_amount");
        data.distribution_remind = object.getString("distribution_remind");
        data.delivery_text = object.getString("delivery_text");
        // These flags arrive as numbers, and only 1 counts as true, so 0 and 2 both give false.
        data.can_same = object.getLong("can_same") == 1;
        data.can_stable = object.getLong("can_stable") == 1;
        data.activity_amount = object.getString("activity_amount");
        ApiResponse brand = object.getObject("brand");
        data.brand = ProductBrand.parser(brand);
        ApiResponse coupons = object.getObject("coupons");
        data.coupons = CouponDatas.parser(coupons);

        // Dates arrive as arrays of second timestamps, while times and validate lists arrive as
        // arrays of objects.
        data.take_dates = ItemDate.parser(object.getArray("take_dates"));
        data.take_times = TimeData.parserArray(object.getArray("take_times"));
        data.delivery_dates = ItemDate.parser(object.getArray("delivery_dates"));
        data.delivery_times = TimeData.parserArray(object.getArray("delivery_times"));
        data.validate_take_dates = ItemValidateDate.parserArray(object
                .getArray("validate_take_dates"));
        data.validate_take_times = TimeValidateData.parserArray(object
                .getArray("validate_take_times"));
        data.validate_delivery_times = TimeValidateData
                .parserArray(object.getArray("validate_delivery_times"));
        data.validate_delivery_dates = ItemValidateDate
                .parserArray(object.getArray("validate_delivery_dates"));
        data.payways = PayWay.parserArray(object.getArray("pay_ways"));
        JsonArrayWrapper arrayPros = object.getArray("products");
        // Both lists are created only when products is non-empty, so with no products, products
        // and diyProducts stay null.
        if (arrayPros != null && arrayPros.size() > 0) {
            data.products = new ArrayList<OrderProduct>();
            data.diyProducts = new ArrayList<DiyProduct>();
            for (int i = 0; i < arrayPros.size(); i++) {
                final OrderProduct order = OrderProduct
                        .parser((ApiResponse) arrayPros.get(i));
                data.products.add(order);
                if (order.isDiy) {
                    // Each unit of a DIY product gets its own entry numbered from 1. A quantity of
                    // 3 yields DiyProducts with ids 1, 2 and 3, all sharing the same OrderProduct.
                    for (int j = 0; j < order.quantity; j++) {
                        final DiyProduct product = new DiyProduct(order, j + 1);
                        data.diyProducts.add(product);
                    }
                }
            }
        }
        // The address is turned back into a string and parsed as an org.json JSONObject for
        // AddressData.parse. A JSONException leaves defAddr null and parsing goes on.
        try {
            final ApiResponse defAddrJson = object.getObject("default_addr");
            if (defAddrJson != null) {
                final JSONObject soDeff = new JSONObject(defAddrJson.toJsonString());
                data.defAddr = AddressData.parse(soDeff);
            }

        } catch (JSONException e1) {
        }

        // amount takes the product_amount key, not amount.
        data.amount = object.getString("product_amount");
        data.flag = Flag.parse(object.getObject("flag"));
        // The long is narrowed to int by a cast.
        data.sInsuranceHint = (int) object.getLong("zhongan_insurance");
        return data;
    }

    /**
     * Holds the flag id and its message, which is read from the checkout_flag key.
     */
    public static class Flag {
        public String id, msg;

        /**
         * Any exception while reading, such as one from a null object, makes parse return null
         * instead of a half-filled Flag.
         */
        public static Flag parse(ApiResponse object) {
            Flag f = new Flag();
            try {
                f.id = object.getString("id");
                f.msg = object.getString("checkout_flag");
            } catch (Exception e) {
                return null;
            }

            return f;
        }
    }

    /**
     * Pairs a DIY order product with the unit number it stands for, counted from 1.
     */
    public static class DiyProduct {
        public OrderProduct product;
        public int id;

        public DiyProduct(OrderProduct product, int id) {
            this.product = product;
            this.id = id;
        }
    }

}
