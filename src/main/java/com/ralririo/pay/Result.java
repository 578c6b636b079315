package com.ralririo.pay;

import android.text.TextUtils;

/**
 * Reads the Alipay answer "resultStatus={9000};memo={...};result={...}": resultStatus is the code
 * (9000 paid, 6001 cancelled) and result the text shown when the payment failed.
 */
public class Result {

	private String resultStatus;
	private String memo;
	private String result;

	public Result(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String part : rawResult.split(";")) {
			int open = part.indexOf("={");
			if (open < 0 || !part.endsWith("}")) {
				continue;
			}
			String key = part.substring(0, open).trim();
			String value = part.substring(open + 2, part.length() - 1);
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("memo".equals(key)) {
				memo = value;
			} else if ("result".equals(key)) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	/** The result text, or the memo where the answer carries no result. */
	public String getResult() {
		return TextUtils.isEmpty(result) ? memo : result;
	}
}
