/*
 * Holds a title, content, link, image, channel and timeline text for sharing, parsed from six
 * required JSON keys.
 */
package com.ralririo.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareData {
    private String shareTitle;
    private String shareContent;
    private String shareUrl;
    private String imageUrl;
    private String channel;
    private String timelineContent;

    private ShareData() {
    }

    /**
     * A missing key throws JSONException, and RedPacket.parse passes it on to its own caller.
     */
    public static ShareData parse(JSONObject jsonData) throws JSONException {
        ShareData data = new ShareData();
        data.shareTitle = jsonData.getString("title");
        data.shareContent = jsonData.getString("content");
        // The field names differ from the keys here: shareUrl reads "target_url" and imageUrl
        // reads "img_url".
        data.shareUrl = jsonData.getString("target_url");
        data.imageUrl = jsonData.getString("img_url");
        data.channel = jsonData.getString("channel");
        // timelineContent is kept separately from shareContent, and both are required.
        data.timelineContent = jsonData.getString("timeline_content");
        return data;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getChannel() {
        return channel;
    }

    public String getTimelineContent() {
        return timelineContent;
    }
}
