/*
 * Runnable that calls a with the stored info, the endpoint, the host's b.h and the extras. It then
 * sends the returned Bundle, which may be null, through the host's x as a message with what 0.
 */
package com.unionpay.mobile.android.pro.b;

import android.os.Bundle;

import java.util.HashMap;

final class o implements Runnable {
    final m e;
    final com.unionpay.mobile.android.pro.a.a.b_2 a;
    final com.unionpay.mobile.android.d.c b;
    final String c;
    final HashMap d;

    o(m host, com.unionpay.mobile.android.pro.a.a.b_2 requester, com.unionpay.mobile.android.d.c info, String endpoint, HashMap extras) {
        this.e = host;
        this.a = requester;
        this.b = info;
        this.c = endpoint;
        this.d = extras;
    }

    public final void run() {
        Bundle result = this.a.a(this.b, this.c, this.e.b.h, this.d);
        this.e.x.sendMessage(this.e.x.obtainMessage(0, result == null ? null : result));
    }
}
