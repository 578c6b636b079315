/*
 * Checked exception for failed API calls, with an optional detail message.
 */
package com.ralririo.api;

/**
 * API调用异常。
 */
public class ApiNetException extends Exception {
	private static final long serialVersionUID = 6767576927005661397L;

	public ApiNetException() {
		super();
	}

	public ApiNetException(String detailMessage) {
		super(detailMessage);
	}
}
