/*
 * Names the three API environments; getBaseUrl returns the cake.api.url system property when it is
 * set, and the environment's own URL otherwise.
 */
package com.ralririo.api;

/**
 * Api环境
 */
public enum ApiEnv {
	PRODUCTION("http://www.shop-api.example"), SANDBOX("http://staging.shop-api.example"), DEBUG(
			"http://test.shop-api.example");
	

	ApiEnv(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	private String apiUrl;

	public String getBaseUrl() {
		return System.getProperty("cake.api.url", apiUrl);
	}
}
