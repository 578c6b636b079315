package com.fenvatix.util;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * The data stream that DataStreamStrings writes to.
 */
public class ExtDataOutputStream extends DataOutputStream {

	public ExtDataOutputStream(OutputStream out) {
		super(out);
	}
}
