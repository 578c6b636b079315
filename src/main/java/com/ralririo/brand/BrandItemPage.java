/*
 * Parses one page of the brands listing into BrandItemData items plus a has-next flag.
 */
package com.ralririo.brand;

import com.ralririo.base.BaseListData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

public class BrandItemPage
        extends BaseListData<BrandItemData> {
    public final String listTag = "com.ralririo.brand.BrandItemList";

    public static BrandItemPage parser(ApiResponse response) {

        if (response == null) return null;

        BrandItemPage listData = new BrandItemPage();
        // has_next is read before the array check, so a page with no brands still reports whether
        // more pages exist.
        listData.next_page = response.getBoolean("has_next");

        JsonArrayWrapper brandsArray = response.getArray("brands");
        // Only a null response yields null; a missing or empty brands array gives an empty page.
        if (brandsArray == null || brandsArray.size() < 1) return listData;

        ApiResponse object;

        for (int i = 0; i < brandsArray.size(); i++) {

            object = (ApiResponse) brandsArray.get(i);
            BrandItemData item = BrandItemData.parser(object);

            listData.addItem(item);
        }

        return listData;
    }

}
