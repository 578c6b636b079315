/*
 * Turns a JSON object keyed by month labels into one flat display list. Months are sorted newest
 * first. Each non-empty month contributes a title row followed by one row per WalletLog. A null or
 * empty object gives an empty list.
 */
package com.ralririo.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletLogItem {
    /**
     * True for month title rows, which carry a title and no log; false for entry rows, which carry
     * a log and no title.
     */
    public boolean titleFlag;
    public String title;
    public WalletLog log;

    public static ArrayList<WalletLogItem> parseItems(JSONObject jsonData) throws JSONException {
        ArrayList<WalletLogItem> data = new ArrayList<WalletLogItem>();

        if (jsonData != null && jsonData.length() > 0) {
            // JSONObject key iteration order is not defined, so the keys are copied out and sorted
            // explicitly.
            Iterator<?> keys = jsonData.keys();
            ArrayList<String> keyArray = new ArrayList<String>();
            while (keys.hasNext()) {
                String key  = (String) keys.next();
                keyArray.add(key);
            }

            Collections.sort(keyArray, new Comparator() {
                @Override
                public int compare(Object obj1, Object obj2) {
                    return this.compareKeys((String) obj1, (String) obj2);
                }

                // Both keys are parsed with the "yyyy年MM月" pattern. Returning 1 when key1 is the
                // earlier month places later months first. A key that fails to parse makes the
                // comparison return 0.
                public int compareKeys(String key1, String key2) {

                    int prevFlag = 0;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
                    try {
                        Date data1 = sdf.parse(key1);
                        Date date2 = sdf.parse(key2);
                        if (data1.before(date2)) {
                            prevFlag = 1;
                        } else {
                            prevFlag = -1;
                        }

                    } catch (ParseException e) {
                    }

                    return prevFlag;
                }
            });

            for (int i = 0; i < keyArray.size(); i++) {
                String key = keyArray.get(i);
                // Each month's value must be a JSON array; a month with no entries gets no title
                // row.
                JSONArray array = jsonData.getJSONArray(key);
                if (array != null && array.length() > 0) {
                    WalletLogItem itemTitle = new WalletLogItem();
                    itemTitle.titleFlag = true;
                    itemTitle.title = key;
                    data.add(itemTitle);

                    for (int j = 0, count = array.length(); j < count; j++) {
                        JSONObject obj = array.getJSONObject(j);
                        WalletLogItem item = new WalletLogItem();
                        item.titleFlag = false;
                        // A log missing any required key throws out of parseItems, and the lists
                        // built for every month are lost.
                        item.log = WalletLog.parse(obj);
                        data.add(item);
                    }
                }
            }
        }


        return data;
    }

    public boolean isTitle() {
        return this.titleFlag;
    }

    public String getTitle() {
        return title;
    }

    public WalletLog getLog() {
        return log;
    }
}
