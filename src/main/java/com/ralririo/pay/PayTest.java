/*
 * An Activity subclass with no behaviour of its own.
 */
package com.ralririo.pay;

import android.app.Activity;

public class PayTest extends Activity {
}
