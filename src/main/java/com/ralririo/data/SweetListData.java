/*
 * Collects a page of products together with a has_next flag for paging. The one-argument parse
 * starts a fresh list. The two-argument form appends the new page to an existing object, so a
 * caller can grow one list across pages.
 */
package com.ralririo.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SweetListData {

    private ArrayList<Product> list;
    private boolean hasNext;

    public SweetListData() {
        list = new ArrayList<Product>();
    }

    public static SweetListData parse(JSONObject jsonData) throws JSONException {
        SweetListData data = new SweetListData();
        data.hasNext = jsonData.getBoolean("has_next");
        JSONArray products = jsonData.getJSONArray("products");

        for (int i = 0, count = products.length(); i < count; i++) {
            Product product = Product.parse2(products.getJSONObject(i));
            data.list.add(product);
        }

        return data;
    }

    public static SweetListData parse(JSONObject jsonData, SweetListData old) throws JSONException {
        // Appends to old in place and returns that same object, and hasNext is overwritten by the
        // newest page. For example, a first page of 10 products followed by a second page of 10
        // gives 20 products. A null old starts a new object.
        SweetListData data = old == null ? new SweetListData() : old;
        data.hasNext = jsonData.getBoolean("has_next");
        JSONArray products = jsonData.getJSONArray("products");

        for (int i = 0, count = products.length(); i < count; i++) {
            Product product = Product.parse2(products.getJSONObject(i));
            data.list.add(product);
        }

        return data;
    }

    public boolean hasNext() {
        return this.hasNext;
    }

    public ArrayList<Product> getListData() {
        return list;
    }
}
