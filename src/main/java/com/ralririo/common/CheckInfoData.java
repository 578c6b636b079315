package com.ralririo.common;

import com.fenvatix.common.json.ApiResponse;

public class CheckInfoData {
	public CheckInfoData() {
	}
	
	public final String TAG = "com.ralririo.common.CheckInfoData";
	public boolean has_announce;
	public long id;
	public String page_url;
	public String timestamp;
	public String title;
	
	/**
	 * Returns null only when the input is null. "announce" is read whatever has_announce says, when
	 * the response contains that object.
	 */
	public static CheckInfoData parser(ApiResponse object) {
		CheckInfoData data = null;
		if (object == null) {
			return data;
		}
		data = new CheckInfoData();
		data.timestamp = object.getString("timestamp");
		data.has_announce = object.getBoolean("has_announce");

		ApiResponse objectAnnounce = object.getObject("announce");
		if (objectAnnounce != null) {
			data.id = objectAnnounce.getLong("id");
			data.title = objectAnnounce.getString("title");
			data.page_url = objectAnnounce.getString("page_url");
		}
		return data;
	}
	
}
