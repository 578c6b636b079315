/*
 * Checks how ApiClient2 reports a reply whose status is non-zero and whose msg is empty. The test
 * logs in against the shop server, then points cake.api.url at a bare HttpServer that answers
 * every path with that one body. It waits until the Outcome listener has recorded a callback.
 */
package com.ralririo.api;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.privino.cake.LoggedInTest;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** ApiClient2: how a non-zero reply without a message reaches the listener. */
public class ApiClient2Test extends LoggedInTest {

	/** What one invoke handed to its listener. */
	static class Outcome implements ApiInvokeListener {
		JSONObject data;
		ApiError2 error;
		Exception exception;
		/**
		 * Every callback except onProgressUpdate sets done, so invoke returns after the first
		 * completion, API error or exception.
		 */
		boolean done;

		public void onComplete(String api, JSONObject result) {
			data = result;
			done = true;
		}

		public void onApiError(String api, ApiError2 e) {
			error = e;
			done = true;
		}

		public void onException(String api, Exception e) {
			exception = e;
			done = true;
		}

		public void onProgressUpdate(String api, String field, int progress) {
		}
	}

	private Outcome invoke(String api, Bundle params) throws Exception {
		final Outcome out = new Outcome();
		ApiClient2.getInstance(RuntimeEnvironment.getApplication()).invoke(api, params, out);
		waitUntil(() -> out.done);
		return out;
	}

	@Test
	public void aFailureWithoutMessageGetsTheFallbackText() throws Exception {
		logIn();
		// a server that answers a bare failure status (the stand-in always says why)
		HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		bare.createContext("/", ex -> {
			byte[] body = "{\"status\":3,\"msg\":\"\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		bare.start();
		// This is set after logIn so that the login itself still reaches the shop server; the
		// assertions rely on ApiClient2 reading the property when it makes this request.
		System.setProperty("cake.api.url", "http://127.0.0.1:" + bare.getAddress().getPort());
		try {
			Outcome out = invoke("member.info", prefs.buildRequestParams());
			// If the client called onComplete or onException instead, out.error stays null and
			// this line throws NullPointerException rather than failing an assertion.
			assertEquals(3, out.error.getCode());
			assertEquals("未知错误", out.error.getMessage());
		} finally {
			bare.stop(0);
		}
	}
}
