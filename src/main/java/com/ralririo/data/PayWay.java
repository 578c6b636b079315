/*
 * Turns the "pay_ways" array into a list of payment options in the order given. Each option pairs
 * a type code with its display text.
 */
package com.ralririo.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayWay {

    private String payType;
    private String payText;

    private PayWay() {

    }

    public static ArrayList<PayWay> parseList(JSONObject jsonData) throws JSONException {
        ArrayList<PayWay> list = new ArrayList<PayWay>();
        // The array is required. A missing array, or an entry that lacks either key, aborts the
        // whole list with JSONException.
        JSONArray array = jsonData.getJSONArray("pay_ways");
        for (int i = 0; i < array.length(); i++) {
            PayWay payWay = new PayWay();
            JSONObject object = array.getJSONObject(i);
            payWay.payType = object.getString("pay_type");
            payWay.payText = object.getString("pay_text");
            list.add(payWay);
        }
        return list;
    }

    public String getPayType() {
        return payType;
    }

    public String getPayText() {
        return payText;
    }
}
