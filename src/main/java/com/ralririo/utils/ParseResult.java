/*
 * Pairs a parsed value with the next reference number parsing continues from.
 */
package com.ralririo.utils;

class ParseResult {
	Object value;
	int nextIndex;

	ParseResult() {

	}

	ParseResult(Object value, int hv) {
		this.value = value;
		this.nextIndex = hv;
	}
}
