/*
 * Turns the addrs array of a response into an AddrsListData, parsing each element with
 * AddrsItemData.parser.
 */
package com.ralririo.addr;

import com.ralririo.base.BaseListData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

public class AddrsListData extends BaseListData<AddrsItemData> {
    public final String TAG = AddrsListData.class.getName();
    
   /**
    * Returns null both for null input and when addrs is missing or empty, so callers must treat
    * null as an empty address list.
    */
   public static AddrsListData parser(ApiResponse object) {
        if (object == null) {
            return null;
        }
        JsonArrayWrapper datas = object.getArray("addrs");

        if (datas == null || datas.size() < 1) {
            return null;
        }
        AddrsListData ret = new AddrsListData();
        for (int i = 0; i < datas.size(); i++) {
            ApiResponse dataObj = (ApiResponse) datas.get(i);
            AddrsItemData data = AddrsItemData.parser(dataObj);
            ret.addItem(data);
        }
        return ret;
    }

}
