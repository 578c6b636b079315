/*
 * Holds a group header tag's string fields, copied one-to-one from the tag object that
 * BrandGroupList passes in, with no conversion or validation.
 */
package com.ralririo.brand;

import com.fenvatix.common.json.ApiResponse;

public class tagData {

    public String id;
    public String group_id;
    public String name;
    public String description;
    public String sort_num;
    public String status;
    public String created_at;
    public final String TAG = "com.ralririo.brand.tagData";

    /**
     * The object must be non-null; BrandGroupList skips a null tag before calling this.
     */
    public static tagData parser(ApiResponse object) {
        tagData tagdata = new tagData();
        tagdata.id = object.getString("id");
        tagdata.group_id = object.getString("group_id");
        tagdata.name = object.getString("name");
        tagdata.description = object.getString("description");
        tagdata.sort_num = object.getString("sort_num");
        tagdata.status = object.getString("status");
        tagdata.created_at = object.getString("created_at");

        return tagdata;
    }
}
