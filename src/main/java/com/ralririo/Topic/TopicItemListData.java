/*
 * Parses one page of topics: the page counters and the has_next flag first, then each object in
 * the topics array, turned into a TopicItemData and added through BaseListData.addItem.
 */
package com.ralririo.Topic;

import com.ralririo.base.BaseListData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

public class TopicItemListData extends BaseListData<TopicItemData> {
    public final String TAG = TopicItemListData.class.getName();
    
    // 总记录数
    public long total;
    // 总页数
    public long total_page;
    
    /**
     * Returns null only for null input; a missing or empty topics array still yields the counters,
     * with listData left null.
     */
    public static TopicItemListData parser(ApiResponse object) {
        if (object == null) {
            return null;
        }
        TopicItemListData ret = new TopicItemListData();
        ret.total = object.getLong("total");
        ret.total_page = object.getLong("total_page");
        ret.next_page = object.getBoolean("has_next");
        JsonArrayWrapper datas = object.getArray("topics");

        if (datas == null || datas.size() < 1) {
            return ret;
        }

        for (int i = 0; i < datas.size(); i++) {
            ApiResponse dataObj = (ApiResponse) datas.get(i);
            TopicItemData data = TopicItemData.parser(dataObj);
            ret.addItem(data);
        }
        return ret;
    }

}
