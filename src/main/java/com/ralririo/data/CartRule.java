/*
 * Parses the rule for one cart group: its id, name, title and message strings and three
 * delivery-option flags, with every key required.
 */
package com.ralririo.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CartRule {
    private String ruleId;
    private String ruleName;
    private String cartTitle;
    private boolean canTake;
    private boolean canShip;
    private boolean canExpress;
    private String ruleMsg;

    private CartRule() {

    }

    public static CartRule parse(JSONObject jsonData) throws JSONException {
        CartRule rule = new CartRule();
        // Each field is set only here; the constructor is private, so parse is the only way to
        // obtain an instance.
        rule.ruleId = jsonData.getString("rule_id");
        rule.ruleName = jsonData.getString("rule_name");
        rule.cartTitle = jsonData.getString("cart_title");
        // The flags arrive as integers. Only 1 becomes true, any other number becomes false, and a
        // non-numeric value throws.
        rule.canTake = jsonData.getInt("can_take") == 1;
        rule.canShip = jsonData.getInt("can_ship") == 1;
        rule.canExpress = jsonData.getInt("can_express") == 1;
        rule.ruleMsg = jsonData.getString("rule_msg");
        return rule;
    }

    public String getRuleId() {
        return ruleId;
    }

    public String getCartTitle() {
        return cartTitle;
    }

    public String getRuleMsg() {
        return ruleMsg;
    }
}
