/*
 * Flattens the response's "cities" array into one list of rows for the city picker. An optional
 * hot section with a heading label row comes first. Then comes a section for each letter from A to
 * Z, each headed by a label row holding the letter. A hot city appears twice: once in the hot
 * section and once under its letter. The static hotCitysNum records the size of the hot section,
 * heading included.
 */
package com.syvenex.city;

import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

import java.util.ArrayList;
import java.util.Hashtable;

public class CityShowDatas extends BaseItemData {
    public final String TAG = "com.fenvatix.wode.city.CityShowData";
    public int type;
    public Object obj;

    public static int hotCitysNum = 0;

    public static final int TYPE_CITY = 10;
    public static final int TYPE_LABEL = 20;

    public static ArrayList<CityShowDatas> parser(ApiResponse object) {
        JsonArrayWrapper array = object.getArray("cities");
        // A missing or empty array returns null rather than an empty list.
        if (array == null || array.size() < 1)
            return null;

        ArrayList<CityShowDatas> hotCitys = null;
        Hashtable<String, ArrayList<CityShowDatas>> subfields = null;
        for (int i = 0; i < array.size(); i++) {
            ApiResponse object1 = (ApiResponse) array.get(i);
            CityBean city = new CityBean();
            city.parser(object1);
            CityShowDatas fl = new CityShowDatas();
            fl.type = TYPE_CITY;
            fl.obj = city;
            if (city.hot) {
                if (hotCitys == null) {
                    hotCitys = new ArrayList<CityShowDatas>();
                    CityShowDatas data = new CityShowDatas();
                    data.type = TYPE_LABEL;
                    // The heading row for the hot section holds fixed text instead of a letter.
                    data.obj = "热门城市";
                    hotCitys.add(data);
                }
                hotCitys.add(fl);
            }

            if (subfields == null)
                subfields = new Hashtable<String, ArrayList<CityShowDatas>>();
            // Cities are grouped by their first_letter string exactly as parsed. Keys other than a
            // single uppercase A–Z, such as "" or lowercase letters, are grouped but never copied
            // into the result.
            ArrayList<CityShowDatas> keylist = subfields.get(city.first_letter);
            if (keylist == null) {
                keylist = new ArrayList<CityShowDatas>();
                CityShowDatas data = new CityShowDatas();
                data.type = TYPE_LABEL;
                data.obj = city.first_letter;
                keylist.add(data);
                subfields.put(city.first_letter, keylist);
            }
            keylist.add(fl);
        }
        // For example, 3 hot cities give 4, which counts the heading row too. No hot cities give
        // 0.
        hotCitysNum = hotCitys == null ? 0 : hotCitys.size();
        ArrayList<CityShowDatas> result = null;
        // subfields is created on the first element, so the result is non-null whenever the array
        // had any entries.
        if (subfields != null) {
            result = new ArrayList<CityShowDatas>();
            if (hotCitys != null)
                result.addAll(hotCitys);
            // Hashtable keeps no order, so the letters are walked from A to Z to put the sections
            // in alphabetical order.
            for (char i = 'A'; i <= 'Z'; i++) {
                ArrayList<CityShowDatas> temps = subfields.get(i + "");
                if (temps != null)
                    result.addAll(temps);
            }
        }
        return result;
    }

    public String getName() {
        // Label rows return null; only city rows have a name to search on.
        if (!needSearch())
            return null;

        CityBean city = (CityBean) obj;
        return city.name;
    }

    public boolean needSearch() {
        if (type == TYPE_CITY)
            return true;
        return false;
    }
}
