/*
 * Reads validation dates, each a date and its display text, from an API array.
 */
package com.ralririo.cart;

import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

import java.util.ArrayList;

public class ItemValidateDate extends BaseItemData {
    public final String TAG = "com.ralririo.cart.DeliveryTimeList";
    public String date;
    public String date_text;

    /**
     * Returns null for a null object; otherwise it copies the date and date_text keys.
     */
    public static ItemValidateDate parser(ApiResponse object) {
        if (object == null) {
            return null;
        }
        ItemValidateDate data = new ItemValidateDate();
        data.date = object.getString("date");
        data.date_text = object.getString("date_text");
        return data;
    }

    /**
     * Returns null rather than an empty list for a missing or empty array. It casts each element
     * to ApiResponse and skips entries that parse to null, so the result can hold fewer items than
     * the array.
     */
    public static ArrayList<ItemValidateDate> parserArray(JsonArrayWrapper array) {
        if (array == null || array.size() < 1) {
            return null;
        }
        ArrayList<ItemValidateDate> list = new ArrayList<ItemValidateDate>();
        for (int i = 0; i < array.size(); i++) {
            final ItemValidateDate data = parser((ApiResponse) array.get(i));
            if (data != null) {
                list.add(data);
            }
        }
        return list;
    }
}
