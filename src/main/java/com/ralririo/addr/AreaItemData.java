/*
 * Holds one area record with id, code, name and citycode read from an API object.
 */
package com.ralririo.addr;

import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.ApiResponse;

public class AreaItemData extends BaseItemData {
    public final String TAG = AreaItemData.class.getName();
    public String id;
    public String code;
    public String name;
    public String citycode;

    public static AreaItemData parser(ApiResponse object) {
        if (object == null)
            return null;

        AreaItemData ret = new AreaItemData();
        ret.id = object.getString("id");
        ret.code = object.getString("code");
        ret.name = object.getString("name");
        ret.citycode = object.getString("citycode");
        return ret;
    }



    /**
     * Returns just the name, so converting the item to a string yields the area name, or null when
     * the name was absent.
     */
    @Override
    public String toString() {
        return name;
    }

}
