/*
 * Parses one wallet movement: amount, description and time as strings, plus whether it is income.
 */
package com.ralririo.data;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletLog {
    /**
     * The amount is kept as the received text; no numeric parsing or sign handling happens here.
     */
    public String amount;
    public String text;
    public String createdAt;
    public boolean income;

    public static WalletLog parse(JSONObject jsonData) throws JSONException {
        WalletLog data = new WalletLog();
        data.amount = jsonData.getString("amount");
        data.text = jsonData.getString("text");
        data.createdAt = jsonData.getString("created_at");
        // Only the exact string "1" marks income; anything else, such as "0", does not.
        data.income = jsonData.getString("income").equals("1");
        return data;
    }

    public String getAmount() {
        return amount;
    }

    public String getText() {
        return text;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public boolean isIncome() {
        return income;
    }
}
