// Stand-in for the Alipay security SDK helper the code calls as f.a(Throwable) (not served): the throwable's stack trace as text.
package com.alipay.mobilesecuritysdk.a;

import java.io.PrintWriter;
import java.io.StringWriter;

public class f {

	public static String a(Throwable t) {
		if (t == null) {
			return "";
		}
		StringWriter out = new StringWriter();
		t.printStackTrace(new PrintWriter(out));
		return out.toString();
	}
}
