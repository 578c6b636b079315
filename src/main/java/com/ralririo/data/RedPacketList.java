/*
 * Wraps the "red_packets" array as a list of RedPacket objects in the order given. An empty array
 * yields an object whose hasRedPackets returns false.
 */
package com.ralririo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketList {

    private List<RedPacket> redPackets;

    /**
     * The list is created in the constructor, so the count and index methods never see null.
     */
    private RedPacketList() {
        redPackets = new ArrayList<RedPacket>();
    }

    public static RedPacketList parse(JSONObject jsonData) throws JSONException {
        RedPacketList data = new RedPacketList();
        // The key is required; one malformed packet throws and discards the whole list.
        JSONArray array = jsonData.getJSONArray("red_packets");
        if (array != null && array.length() > 0) {
            for (int i = 0, count = array.length(); i < count; i++) {
                JSONObject object = array.getJSONObject(i);
                RedPacket redPacket = RedPacket.parse(object);
                data.redPackets.add(redPacket);
            }
        }

        return data;
    }

    public boolean hasRedPackets() {
        return redPackets != null && redPackets.size() > 0;
    }

    /**
     * The index must lie in 0 to getRedPacketCount() minus 1; otherwise List.get throws
     * IndexOutOfBoundsException.
     */
    public RedPacket getRedPacket(int index) {
        return redPackets.get(index);
    }

    public int getRedPacketCount() {
        return redPackets.size();
    }
}
