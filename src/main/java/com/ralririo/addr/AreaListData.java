/*
 * Collects AreaItemData objects parsed from the areas array of a response.
 */
package com.ralririo.addr;

import com.ralririo.base.BaseListData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

public class AreaListData extends BaseListData<AreaItemData> {
    public final String TAG = AreaListData.class.getName();
    
   /**
    * Yields null for null input or a missing or empty areas array; otherwise every element is
    * parsed, and addItem skips any element for which parser returns null.
    */
   public static AreaListData parser(ApiResponse object) {
        if (object == null) {
            return null;
        }
        JsonArrayWrapper datas = object.getArray("areas");

        if (datas == null || datas.size() < 1) {
            return null;
        }
        AreaListData ret = new AreaListData();
        for (int i = 0; i < datas.size(); i++) {
            ApiResponse dataObj = (ApiResponse) datas.get(i);
            AreaItemData data = AreaItemData.parser(dataObj);
            ret.addItem(data);
        }
        return ret;
    }
}
