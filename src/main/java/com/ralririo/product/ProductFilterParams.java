/*
 * Parses product filter options into a brand list and a list of tag groups. parser2 reads the
 * "groups" array through GroupParams.parser3 and the "brands" array through ParamsItemData.parser.
 * Every list is created only when its first element is accepted, so a missing or empty array, or
 * one whose entries are all rejected, leaves the field null rather than empty.
 */
package com.ralririo.product;

import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

import java.util.ArrayList;

public class ProductFilterParams {
    public final String TAG = "com.ralririo.product.ProductFilterParams";

    public ArrayList<ParamsItemData> brands;

    public ArrayList<GroupParams> groups;

    /**
     * One named filter group with its tags.
     */
    public static class GroupParams {
        public String id;
        public String name;

        public ArrayList<ParamsItemData> tags;

        public static GroupParams parser3(ApiResponse object) {
            if (object == null) {
                return null;
            }

            GroupParams item = new GroupParams();

            item.id = object.getString("id");
            item.name = object.getString("name");

            JsonArrayWrapper array = object.getArray("tags");
            // A group whose "tags" array is missing or empty returns null and is dropped by
            // parseGroups; a group whose tags are all rejected is still returned, with tags left
            // null.
            if (array != null && array.size() >= 1) {
                for (int i = 0; i < array.size(); i++) {
                    ApiResponse object1 = (ApiResponse) array.get(i);
                    ParamsItemData psi = ParamsItemData.parser(object1);
                    if (psi != null) {
                        if (item.tags == null)
                            item.tags = new ArrayList<ParamsItemData>();
                        item.tags.add(psi);
                    }
                }
            } else {
                return null;
            }
            return item;
        }
    }

    public static class ParamsItemData {
        public String id;
        public String name;
        /**
         * Not read from the response; starts false and is only changed by callers.
         */
        public boolean isSelect;

        public static ParamsItemData parser(ApiResponse object) {
            if (object == null)
                return null;
            ParamsItemData item = new ParamsItemData();
            item.id = object.getString("id");
            item.name = object.getString("name");
            return item;
        }

        /**
         * Returns name, so string conversion shows the display name, possibly null.
         */
        @Override
        public String toString() {
            return name;
        }

    }

    /**
     * Groups are parsed before brands; each part is independent, so a bad groups array does not
     * stop brands from parsing.
     */
    public static ProductFilterParams parser2(ApiResponse object) {
        if (object == null)
            return null;

        ProductFilterParams item = new ProductFilterParams();

        JsonArrayWrapper array = object.getArray("groups");
        item.parseGroups(array);
        array = object.getArray("brands");
        item.parseBrands(array);

        return item;

    }

    /**
     * Skips entries for which parser3 returns null, e.g. groups without tags.
     */
    private void parseGroups(JsonArrayWrapper array) {
        if (array != null && array.size() >= 1) {
            for (int i = 0; i < array.size(); i++) {
                ApiResponse object = (ApiResponse) array.get(i);
                GroupParams gp = GroupParams.parser3(object);
                if (gp != null) {
                    if (groups == null)
                        groups = new ArrayList<>();
                    groups.add(gp);
                }
            }
        }
    }

    /**
     * Brands use the same id/name parser as tags.
     */
    private void parseBrands(JsonArrayWrapper array) {
        if (array != null && array.size() >= 1) {
            for (int i = 0; i < array.size(); i++) {
                ApiResponse object = (ApiResponse) array.get(i);
                ParamsItemData br = ParamsItemData.parser(object);
                if (br != null) {
                    if (brands == null)
                        brands = new ArrayList<ParamsItemData>();
                    brands.add(br);
                }
            }
        }
    }
}
