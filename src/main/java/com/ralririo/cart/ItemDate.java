/*
 * Turns an array of second timestamps into date entries for display. Each entry keeps the raw
 * timestamp, a formatted ship_date, the day of month followed by 日, and a weekday label. parser
 * builds the list and setTimeStamp derives the texts for each entry.
 */
package com.ralririo.cart;

import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.JsonArrayWrapper;
import com.fenvatix.common.json.JsonStringValue;
import com.fenvatix.common.util.NumberUtils;
import com.fenvatix.lib.date.OrderDateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ItemDate extends BaseItemData {

    public final String TAG = "com.ralririo.cart.DeliveryItemData";

    public String timestamp, ship_date, date, weekDate;
    public boolean isSelect;

    public static ArrayList<ItemDate> parser(JsonArrayWrapper array) {

        // Returns null, not an empty list, for a missing or empty array. Each element is cast to
        // JsonStringValue.
        if (array == null || array.size() < 1) {
            return null;
        }
        ArrayList<ItemDate> list = new ArrayList<ItemDate>();
        for (int i = 0; i < array.size(); i++) {
            JsonStringValue stamp = (JsonStringValue) array.get(i);
            ItemDate itemdate2 = new ItemDate();
            itemdate2.setTimeStamp(stamp.getValue());
            list.add(itemdate2);
        }

        return list;

    }

    private void setTimeStamp(String tiem) {
        this.timestamp = tiem;
        // A timestamp that is not a number throws before any text is set. The exception is caught
        // and dropped, leaving ship_date, date and weekDate null.
        try {
            // timestamp is given in seconds
            long times = Long.parseLong(timestamp) * 1000;
            Date date2 = new Date(times);
            this.ship_date = OrderDateUtils.formatDate(date2);

            // Calendar.getInstance uses the device's default time zone, so day of month and
            // weekday follow local time.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date2);
            int dayOfMonthNow = calendar.get(Calendar.DAY_OF_MONTH);
            date = dayOfMonthNow + "日";

            // Sunday is written as 周日, other days as 周 followed by their number
            int dayOfWeekNow = calendar.get(Calendar.DAY_OF_WEEK);
            String days = "周";
            if (dayOfWeekNow == Calendar.SUNDAY) {
                days += "日";
            } else {
                // Calendar numbers Monday as 2, so subtracting one maps Monday to Saturday onto 1
                // to 6. For example, Tuesday (3) becomes 2 before conversion.
                dayOfWeekNow -= 1;
                days += NumberUtils.toChineseNumber(dayOfWeekNow);
            }
            this.weekDate = days;

        } catch (Exception e) {

        }

    }
}
