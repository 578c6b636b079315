/*
 * Maps one message record from an ApiResponse onto public string fields, reading each value by key
 * with getString.
 */
package com.syvenex.push;

import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.ApiResponse;

public class MessageItemData extends BaseItemData {
    public final String TAG = "com.syvenex.push.MessageItemData";
    
    
    /**
     * Returns null for a null response. Otherwise it reads each field under a JSON key spelled the
     * same as the field, so renaming a field does not change which key is read.
     */
    public static MessageItemData parser(ApiResponse response) {
        if (response == null)
            return null;
        MessageItemData data = new MessageItemData();
        data.id = response.getString("id");
        data.type = response.getString("type");
        data.item_id = response.getString("item_id");
        data.title = response.getString("title");
        data.content = response.getString("content");
        data.created_at = response.getString("created_at");
        return data;

    }
    
    public String id;
    public String type;
    public String item_id;
    public String title;
    public String content;
    public String created_at;
}
