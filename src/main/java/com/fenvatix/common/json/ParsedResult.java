package com.fenvatix.common.json;

/**
 * A value read by JsonParser: an object (ApiResponse), an array (JsonArrayWrapper) or a plain
 * value (JsonStringValue).
 */
public abstract class ParsedResult {

	/** The value as JSON text. */
	public abstract String toJsonString();
}
