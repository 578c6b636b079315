/*
 * Splits a cart response into groups. Each group pairs one parsed CartRule with the CartItem list
 * under it and carries the cart id, which is read once from the top level. Groups whose items
 * array is empty are dropped, so the result can be shorter than "groups" or even empty.
 */
package com.ralririo.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartGroup {
    private String cartId;
    private CartRule rule;
    private ArrayList<CartItem> items;

    private CartGroup() {
        items = new ArrayList<CartItem>();
    }

    public static ArrayList<CartGroup> parseGroups(JSONObject jsonData) throws JSONException {
        ArrayList<CartGroup> groups = new ArrayList<CartGroup>();
        // This key is required; a missing "cart_id" throws before any group is read.
        String cartId = jsonData.getString("cart_id");

        JSONArray array = jsonData.optJSONArray("groups");
        if (array != null && array.length() > 0) {
            for (int i = 0, count = array.length(); i < count; i++) {
                JSONObject object = array.getJSONObject(i);
                // The rule is read before the items check, so a group without "rule" throws even
                // when it would have been skipped for having no items.
                JSONObject ruleObject = object.getJSONObject("rule");
                JSONArray productArray = object.getJSONArray("items");
                if (productArray != null && productArray.length() > 0) {
                    CartGroup group = new CartGroup();
                    group.cartId = cartId;
                    group.rule = CartRule.parse(ruleObject);
                    for (int j = 0, cc = productArray.length(); j < cc; j++) {
                        CartItem product = CartItem.parse(productArray.getJSONObject(j));
                        group.items.add(product);
                    }
                    groups.add(group);
                }
            }
        }

        return groups;
    }

    public String getCartId() {
        return cartId;
    }

    public CartRule getRule() {
        return rule;
    }

    public ArrayList<CartItem> getItems() {
        return items;
    }
}
