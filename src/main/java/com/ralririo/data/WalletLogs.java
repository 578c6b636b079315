/*
 * Parses the wallet history into two lists, money logs and red logs. Each list is built by
 * WalletLogItem.parseItems from its own optional object.
 */
package com.ralririo.data;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletLogs {

    private ArrayList<WalletLogItem> moneyLogs;
    private ArrayList<WalletLogItem> redLogs;
    public ArrayList<WalletLogItem> logList;

    public static WalletLogs parse(JSONObject jsonData) {
        WalletLogs data = new WalletLogs();

        JSONObject logObject = jsonData.optJSONObject("money_log");
        JSONObject rObject = jsonData.optJSONObject("red_log");

        // A JSONException is logged, not thrown. If it comes from the money log, redLogs is never
        // parsed and stays null. A missing key, by contrast, only yields an empty list.
        try {
            data.moneyLogs = WalletLogItem.parseItems(logObject);
            data.redLogs = WalletLogItem.parseItems(rObject);
        } catch (JSONException e) {
            String log = Log.getStackTraceString(e);
            Log.e(WalletLogs.class.getSimpleName(), log);
        }

        return data;
    }

    public ArrayList<WalletLogItem> getMoneyLogs() {
        return moneyLogs;
    }

    public ArrayList<WalletLogItem> getRedLogs() {
        return redLogs;
    }
}
