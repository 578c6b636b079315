package com.fenvatix.common.json;

/**
 * Builds a JSON array of objects (add), the same as JsonArrayWrapper.
 */
public class JsonArrayBuilder extends JsonArrayWrapper {

	public String toJson() {
		return toJsonString();
	}
}
