/*
 * Reads pick-up or delivery time slots from an API array. Each slot has from, to, display text and
 * a first_day_invalid flag. isSelect is never set by parsing and is left for the caller.
 */
package com.ralririo.cart;

import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

import java.util.ArrayList;

public class TimeData extends BaseItemData {
    public final String TAG = "com.ralririo.cart.DeliveryTimeList";
    public String from;
    public String to;
    public String text;
    public boolean first_day_invalid;
    public boolean isSelect;

    public static TimeData parser(ApiResponse object) {
        if (object == null) {
            return null;
        }
        TimeData data = new TimeData();
        data.from = object.getString("from");
        data.to = object.getString("to");
        data.text = object.getString("text");
        // Any non-zero number sets first_day_invalid, so 2 counts as true just like 1.
        data.first_day_invalid = object.getLong("first_day_invalid") != 0;
        return data;
    }

    public static ArrayList<TimeData> parserArray(JsonArrayWrapper array) {
        // Returns null, not an empty list, for a missing or empty array. Entries that parse to
        // null are skipped.
        if (array == null || array.size() < 1) {
            return null;
        }
        ArrayList<TimeData> list = new ArrayList<TimeData>();
        for (int i = 0; i < array.size(); i++) {
            final TimeData data = parser((ApiResponse) array.get(i));
            if (data != null) {
                list.add(data);
            }
        }
        return list;
    }
}
