/*
 * Reads validation time slots from an API array, each holding only a display text and a
 * first_day_invalid flag.
 */
package com.ralririo.cart;

import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

import java.util.ArrayList;

public class TimeValidateData extends BaseItemData {
    public final String TAG = "com.ralririo.cart.DeliveryTimeList";
    public String text;
    public boolean first_day_invalid;

    public static TimeValidateData parser(ApiResponse object) {
        if (object == null) {
            return null;
        }
        TimeValidateData data = new TimeValidateData();
        data.text = object.getString("text");
        // Any non-zero number counts as true; 0 gives false.
        data.first_day_invalid = object.getLong("first_day_invalid") != 0;
        return data;
    }

    public static ArrayList<TimeValidateData> parserArray(JsonArrayWrapper array) {
        // A missing or empty array gives null rather than an empty list. Each element is cast to
        // ApiResponse, and null results are skipped.
        if (array == null || array.size() < 1) {
            return null;
        }
        ArrayList<TimeValidateData> list = new ArrayList<TimeValidateData>();
        for (int i = 0; i < array.size(); i++) {
            final TimeValidateData data = parser((ApiResponse) array.get(i));
            if (data != null) {
                list.add(data);
            }
        }
        return list;
    }
}
