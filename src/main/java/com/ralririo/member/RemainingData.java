/*
 * Parses a wallet summary: three amounts read as strings, a WalletLogs object built from the logs
 * key, and a list of log entries built from the same key read as an array.
 */
package com.ralririo.member;

import com.ralririo.base.BaseListData;
import com.ralririo.data.WalletLogs;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class RemainingData extends BaseListData<RemainingLogItemDta> {
	public final String TAG = "com.ralririo.member.RemainingData";
	public String money;
	public String balance;
	public String red;
	public WalletLogs balanceLogs;

	public static RemainingData parser(ApiResponse data) {
		if (data == null) {
			return null;
		}
		RemainingData remain = new RemainingData();
		remain.money = data.getString("money");
		remain.balance = data.getString("user_money");
		remain.red = data.getString("red_money");
		try {
			// The response is turned back into JSON text and re-read with org.json so
			// WalletLogs.parse gets a JSONObject; if logs is missing or not an object, the
			// JSONException is printed, balanceLogs stays null and parsing goes on.
			JSONObject jsonObject = new JSONObject(data.toJsonString());
				remain.balanceLogs = WalletLogs.parse(jsonObject.getJSONObject("logs"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonArrayWrapper childData = data.getArray("logs");
		// Without a logs array the summary fields are still returned, with an empty list.
		if (childData == null || childData.size() < 1) {
			return remain;
		}
		for (int i = 0; i < childData.size(); i++) {
			ApiResponse itemBean = (ApiResponse) childData.get(i);
			RemainingLogItemDta item = RemainingLogItemDta.parser(itemBean);
			remain.addItem(item);
		}
		return remain;
	}
}
