package com.ralririo.pay.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import com.ralririo.pay.Model;

/**
 * Builds the BestPay requests from a Model: the form body that creates the order and the param
 * string handed to the SDK's PaymentTask.
 */
public class ParamsUtil {

	/** Form body (key=value&..., values URL-encoded in UTF-8) posted to the order URL. */
	public static String buildOrderParams(Model model) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : model.entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			try {
				sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException ex) {
				throw new RuntimeException(ex);
			}
		}
		return sb.toString();
	}

	/** key=value&... as the SDK reads it, values as given. */
	public static String buildPayParams(Model model) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : model.entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
		}
		return sb.toString();
	}
}
