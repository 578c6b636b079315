/*
 * A list row that is either a tag header (Type 10, tag set) or a brand row (Type 20) holding up to
 * three brand images whose URLs are copied into the base photo list.
 */
package com.ralririo.brand;

import com.ralririo.base.BaseItemData;

import java.util.ArrayList;

public class BrandGroupItemData
        extends BaseItemData {
    public tagData tag;
    public ArrayList<brandimgeData> Brandimgs;

    public int Type;
    public static final int type_Tag = 10;
    public static final int type_Brand = 20;
    public final String TAG = "com.ralririo.brand.brandItemData";

    public boolean addBrandimgs(brandimgeData brand) {

        if (Brandimgs == null)
            Brandimgs = new ArrayList();

        // a group holds at most three brand images
        if (Brandimgs.size() == 3) {
            return false;
        }
        Brandimgs.add(brand);

        return true;
    }

    /**
     * Expects Brandimgs to be non-null, so at least one addBrandimgs call must come first;
     * clearUrl runs before the URLs are added in list order.
     */
    public void addImageUrls() {
        clearUrl();
        int size = Brandimgs.size();
        for (int i = 0; i < size; i++) {
            addPhotoUrl(Brandimgs.get(i).getPhotoUrl());
        }
    }
}
