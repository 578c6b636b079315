package com.fenvatix.common.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads JSON text into the wrapper types.
 */
public class JsonParser {

	/**
	 * @return an ApiResponse for an object, a JsonArrayWrapper for an array, or null when the text
	 *         is empty, not JSON, or a plain value
	 */
	public static ParsedResult parse(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		try {
			JSONTokener tokener = new JSONTokener(text.trim());
			Object value = tokener.nextValue();
			if (tokener.more() || !(value instanceof JSONObject || value instanceof JSONArray)) {
				return null;
			}
			return wrap(value);
		} catch (JSONException e) {
			return null;
		}
	}

	static ParsedResult wrap(Object value) {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		if (value instanceof JSONObject) {
			return new ApiResponse((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return new JsonArrayWrapper((JSONArray) value);
		}
		return new JsonStringValue(String.valueOf(value));
	}
}
