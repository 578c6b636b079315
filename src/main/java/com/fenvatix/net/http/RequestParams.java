/*
 * Holds the description of one request for the HTTP layer: the URL, a kind code, the body, the
 * headers, the expected response type and a target. Each set method overwrites the kind and URL
 * and stores its body together with the response settings.
 */
package com.fenvatix.net.http;

import java.util.Hashtable;

public class RequestParams {
	public String url;
	/**
	 * Kind code: 1 is GET, 2 is form POST, 3 is multipart POST.
	 */
	int type;
	int responseDataType;
	Object data;
	Object target;
	Hashtable<String, String> headers;

	public void setGet(String url, int responseDataType, Object target) {
		this.type = 1;
		this.url = url;
		setResponse(responseDataType, target);
	}

	public void setPost(String url, Hashtable<String, String> headers, byte[] data, int responseDataType, Object target) {
		this.type = 2;
		this.url = url;

		this.data = data;
		this.headers = headers;
		setResponse(responseDataType, target);
	}

	/**
	 * Unlike setPost, this does not touch headers, so any value left from an earlier setPost
	 * remains.
	 */
	public void setPostMultipart(String url, MultipartBody data, int reponseDataType, Object target) {
		this.type = 3;
		this.url = url;
		this.data = data;
		setResponse(reponseDataType, target);
	}

	public void setTarget(Object reponseTarget) {
		this.target = reponseTarget;
	}

	private void setResponse(int responseDataType, Object target) {
		this.responseDataType = responseDataType;
		this.target = target;
	}
}
