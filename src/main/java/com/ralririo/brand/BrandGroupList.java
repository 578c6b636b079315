/*
 * Flattens the "grouped_brands" response into one row list: for each group, a tag row followed by
 * brand rows of at most three images each, filled through addBrandimgs and finished with
 * addImageUrls before being added.
 */
package com.ralririo.brand;

import com.ralririo.base.BaseListData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

public class BrandGroupList
        extends BaseListData<BrandGroupItemData> {
    public final String listTag = "com.ralririo.brand.BrandItemList";

    public static BrandGroupList parser(ApiResponse response) {

        JsonArrayWrapper brandsArray = response.getArray("grouped_brands");
        // A missing or empty array returns null; any other response returns a list, possibly
        // empty.
        if (brandsArray == null || brandsArray.size() < 1) return null;

        ApiResponse object2;
        ApiResponse object;
        BrandGroupList listData = new BrandGroupList();


        for (int i = 0; i < brandsArray.size(); i++) {

            object = (ApiResponse) brandsArray.get(i);


            ApiResponse apitag = object.getObject("tag");
            // A group without a tag object is skipped entirely, brands included.
            if (apitag == null) continue;

            BrandGroupItemData tagitem = new BrandGroupItemData();
            tagitem.Type = BrandGroupItemData.type_Tag;
            tagitem.tag = tagData.parser(apitag);
            listData.addItem(tagitem);


            JsonArrayWrapper arrayWrapper2 = object.getArray("brands");

            if (arrayWrapper2 == null || arrayWrapper2.size() < 1) continue;
            BrandGroupItemData itme = null;

            for (int j = 0; j < arrayWrapper2.size(); j++) {


                object2 = (ApiResponse) arrayWrapper2.get(j);
                brandimgeData brandimge = brandimgeData.parser(object2);

                if (itme == null) {
                    itme = new BrandGroupItemData();
                    itme.Type = BrandGroupItemData.type_Brand;
                }

                // when the group is full, emit it and retry this brand in a new group
                boolean isadd = itme.addBrandimgs(brandimge);
                if (!isadd) {
                    itme.addImageUrls();
                    listData.addItem(itme);
                    itme = null;
                    // Decrementing j makes the loop revisit the rejected brand: with seven brands,
                    // j=3 fails, the first three are emitted, and brand 3 starts the next row,
                    // giving rows of 3, 3 and 1.
                    j--;
                }
            }
            // Emits the last, partly filled row, which the loop itself never flushes.
            if (itme != null) {
                itme.addImageUrls();
                listData.addItem(itme);
            }

        }

        return listData;
    }

}
