package com.fenvatix.common.json;

import org.json.JSONObject;

/**
 * A plain JSON value (string, number or boolean), kept as its text.
 */
public class JsonStringValue extends ParsedResult {
	private String value;

	public JsonStringValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toJsonString() {
		return JSONObject.quote(value);
	}

	/** The raw value, without quotes. */
	@Override
	public String toString() {
		return value;
	}
}
