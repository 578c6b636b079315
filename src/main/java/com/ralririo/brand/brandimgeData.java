/*
 * A single brand image inside a grouped row, parsed from the id, name, image_path and tag_id keys.
 */
package com.ralririo.brand;

import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.ApiResponse;

public class brandimgeData
        extends BaseItemData {
    public String id;
    public String name;
    public String image_path;
    public String tag_id;
    public final String TAG = "com.ralririo.brand.brandimgeData";

    /**
     * The object must be non-null; unlike BrandItemData.parser there is no null check here.
     */
    public static brandimgeData parser(ApiResponse object) {

        brandimgeData brandimge = new brandimgeData();
        brandimge.id = object.getString("id");
        brandimge.name = object.getString("name");
        brandimge.image_path = object.getString("image_path");
        brandimge.tag_id = object.getString("tag_id");
        return brandimge;
    }

    @Override
    public String getPhotoUrl() {
        // BrandGroupItemData.addImageUrls collects this value for each image in a row.
        return image_path;
    }

}
