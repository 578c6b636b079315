/*
 * Parses a start-up payload into a has_ad flag from the outer object and five strings from its
 * nested "info" object. A null input makes parse return null.
 */
package com.ralririo.data;

import org.json.JSONException;
import org.json.JSONObject;

public class StartInfoData {
    private boolean hasAd;
    private String code;
    private String title;
    private String type;
    private String imgUrl;
    private String content;

    /**
     * String constants for values of the type field; parse itself never checks type against them.
     */
    public static final String TYPE_PRODUCT = "product";
    public static final String TYPE_TOPIC = "topic";
    public static final String TYPE_INDEX = "index";
    public static final String TYPE_INT_URL = "int_url";
    public static final String TYPE_EXT_URL = "ext_url";

    public static StartInfoData parse(JSONObject jsonData) throws JSONException {
        if (jsonData != null) {
            JSONObject info = jsonData.getJSONObject("info");
            if (info != null) {
                StartInfoData data = new StartInfoData();
                // has_ad must be a JSON boolean or the string "true" or "false". It is read from
                // the outer object, not from "info".
                data.hasAd = jsonData.getBoolean("has_ad");
                JSONObject dataObject = jsonData.getJSONObject("info");
                data.code = dataObject.getString("code");
                data.title = dataObject.getString("title");
                data.type = dataObject.getString("type");
                // The image URL comes from "image_path_b" and the content from "item"; all five
                // info keys are required.
                data.imgUrl = dataObject.getString("image_path_b");
                data.content = dataObject.getString("item");

                return data;
            }
        }
        return null;
    }

    public boolean isHasAd() {
        return hasAd;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getContent() {
        return content;
    }
}
