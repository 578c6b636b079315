/*
 * Maps one cart line from JSON into a record that does not change afterwards, apart from the
 * quantity, which setQuantity can alter. Most keys are required and throw JSONException when
 * missing. The stock fields are optional. The nested flag is parsed through CartItemFlag, which
 * turns its own failures into null instead of an exception.
 */
package com.ralririo.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CartItem {
    private String itemId;
    private String catId;
    private String productId;
    private String productTitle;
    private String specId;
    private String specName;
    private String specStock;
    private String specStockStatus;
    private String imagePath;
    private String price;
    /**
     * Read with getInt, so a non-numeric "quantity" fails the whole parse.
     */
    private int quantity;

    private CartItemFlag flag;

    private CartItem() {

    }

    public static CartItem parse(JSONObject jsonData) throws JSONException {
        CartItem product = new CartItem();
        product.itemId = jsonData.getString("item_id");
        product.catId = jsonData.getString("cat_id");
        product.productId = jsonData.getString("product_id");
        product.productTitle = jsonData.getString("product_title");
        product.specId = jsonData.getString("spec_id");
        product.specName = jsonData.getString("spec_name");
        // optString lets both stock fields be absent without aborting the item.
        product.specStock = jsonData.optString("spec_stock");
        product.specStockStatus = jsonData.optString("spec_stock_status");
        product.imagePath = jsonData.getString("image_path");
        product.price = jsonData.getString("price");
        product.quantity = jsonData.getInt("quantity");
        // getFlag returns null both when "flag" is absent and when the flag object lacks "id" or
        // "product_flag".
        product.flag = jsonData.has("flag") ? CartItemFlag.parse(jsonData.getJSONObject("flag")) : null;
        return product;
    }

    public String getCatId() {
        return catId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getSpecId() {
        return specId;
    }

    public String getSpecName() {
        return specName;
    }

    public String getSpecStockStatus() {
        return specStockStatus;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Changes only this object's copy; nothing here writes the new quantity back to any JSON.
     */
    public void setQuantity(int q) {
        this.quantity = q;
    }

    public CartItemFlag getFlag() {
        return flag;
    }

    /**
     * A small optional marker on a cart line. parse catches JSONException and returns null, so a
     * flag object with missing keys never aborts the item parse.
     */
    public static class CartItemFlag {
        private String flagId;
        private String productFlag;

        public static CartItemFlag parse(JSONObject jsonData) {
            CartItemFlag data = new CartItemFlag();
            try {
                data.flagId = jsonData.getString("id");
                data.productFlag = jsonData.getString("product_flag");
            } catch (JSONException e) {
                data = null;
            }
            return data;
        }

        public String getProductFlag() {
            return productFlag;
        }
    }
}
