package com.ralririo.pay;

import java.util.LinkedHashMap;

/**
 * BestPay (翼支付) order: the fields of the server's pay params, read by Gson in the order the
 * server sends them.
 */
public class Model extends LinkedHashMap<String, String> {
	private static final long serialVersionUID = 1L;
}
