/*
 * Builds one page of messages from an ApiResponse. has_next sets next_page, and each element of
 * the msgs array is parsed by MessageItemData.parser and added in array order.
 */
package com.syvenex.push;

import com.ralririo.base.BaseListData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

public class MessageListData extends BaseListData<MessageItemData> {
    public final String TAG = "com.syvenex.push.MessageListDatas";

    
    public static MessageListData parse(ApiResponse response) {
        if (response == null) {
            return null;
        }

        MessageListData data = new MessageListData();
        {
            data.next_page = response.getBoolean("has_next");
        }
        {
            JsonArrayWrapper jlist = response.getArray("msgs");
            {
                MessageItemData result_item_data;
                ApiResponse temp;
                // A missing or empty msgs array still returns a list, just with no items; only a
                // null response gives null.
                if (jlist != null && jlist.size() >= 1) {
                    for (int i = 0; i < jlist.size(); i++) {
                        // Every element is cast to ApiResponse. A null element makes parser return
                        // null, and that null is passed on to addItem.
                        temp = (ApiResponse) jlist.get(i);
                        result_item_data = MessageItemData.parser(temp);
                        data.addItem(result_item_data);
                    }
                }
            }
        }

        return data;
    }
}
