package com.fenvatix.common.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSON array. get(i) gives an ApiResponse for an object, a JsonArrayWrapper for an array and a
 * JsonStringValue for any plain value.
 */
public class JsonArrayWrapper extends ParsedResult {
	private JSONArray json;

	public JsonArrayWrapper() {
		this(new JSONArray());
	}

	public JsonArrayWrapper(JSONArray json) {
		this.json = json;
	}

	public int size() {
		return json.length();
	}

	public ParsedResult get(int index) {
		return JsonParser.wrap(json.opt(index));
	}

	public void add(ApiResponse item) {
		json.put(item.getJson());
	}

	@Override
	public String toJsonString() {
		return json.toString();
	}

	@Override
	public String toString() {
		return toJsonString();
	}
}
