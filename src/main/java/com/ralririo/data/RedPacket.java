/*
 * Parses one red packet: its total and remaining counts, its creation time, and a share flag that
 * decides whether a nested ShareData is read.
 */
package com.ralririo.data;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPacket {
    private String redPacketId;
    private int totalNum;
    private int leftNum;
    private String createdAt;
    private boolean canShare;

    private ShareData shareData;

    private RedPacket() {

    }

    public static RedPacket parse(JSONObject jsonData) throws JSONException {
        RedPacket redPacket = new RedPacket();
        redPacket.redPacketId = jsonData.getString("id");
        // total_num and left_num must be integers; getInt throws otherwise.
        redPacket.totalNum = jsonData.getInt("total_num");
        redPacket.leftNum = jsonData.getInt("left_num");
        redPacket.createdAt = jsonData.getString("created_at");
        // Only a value of 1 enables sharing; any other value leaves shareData null.
        redPacket.canShare = jsonData.getInt("can_share") == 1;

        if (redPacket.canShare) {
            // "share_redpacket" is required only when can_share is 1, and ShareData.parse then
            // needs all six of its own keys.
            redPacket.shareData = ShareData.parse(jsonData.getJSONObject("share_redpacket"));
        }
        return redPacket;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getLeftNum() {
        return leftNum;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public boolean isCanShare() {
        return canShare;
    }

    public ShareData getShareData() {
        return shareData;
    }
}
