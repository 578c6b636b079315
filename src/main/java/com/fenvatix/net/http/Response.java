/*
 * Result object passed to Callback.onResult, carrying the payload, URL, type and task.
 */
package com.fenvatix.net.http;

public class Response {
	public Object data;
	public String url;
	public int type;
	public HttpTask responseData;

}
