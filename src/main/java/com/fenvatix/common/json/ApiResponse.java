/*
 * Wraps one org.json JSONObject and reads it with defaults instead of exceptions: has counts a
 * JSON null as absent, getString builds on that, and the number, object and array getters fall
 * back to 0 or null.
 */
package com.fenvatix.common.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object. Getters give null (or 0/false) when the key is absent.
 */
public class ApiResponse extends ParsedResult {
	private JSONObject json;

	public ApiResponse() {
		this(new JSONObject());
	}

	public ApiResponse(JSONObject json) {
		this.json = json;
	}

	public boolean has(String key) {
		// A key set to JSON null counts as absent, so getString gives null rather than the text
		// "null".
		return json.has(key) && !json.isNull(key);
	}

	public String getString(String key) {
		if (!has(key)) {
			return null;
		}
		return json.optString(key);
	}

	public long getLong(String key) {
		return json.optLong(key, 0);
	}

	public double getNumber(String key) {
		return json.optDouble(key, 0);
	}

	public boolean getBoolean(String key) {
		Object value = json.opt(key);
		if (value instanceof Number) {
			return ((Number) value).doubleValue() != 0;
		}
		// Besides nonzero numbers, the string "1" counts as true; optBoolean then covers true and
		// "true".
		if (value instanceof String && "1".equals(value)) {
			return true;
		}
		return json.optBoolean(key, false);
	}

	public ApiResponse getObject(String key) {
		JSONObject value = json.optJSONObject(key);
		return value == null ? null : new ApiResponse(value);
	}

	public JsonArrayWrapper getArray(String key) {
		JSONArray value = json.optJSONArray(key);
		return value == null ? null : new JsonArrayWrapper(value);
	}

	public void put(String key, String value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			// The checked JSONException from put is rethrown unchecked, so callers need no try
			// block.
			throw new IllegalArgumentException(e);
		}
	}

	JSONObject getJson() {
		return json;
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
