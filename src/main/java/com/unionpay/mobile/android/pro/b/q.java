/*
 * Click handler that calls the owner's h() and then access$8000, in that order.
 */
package com.unionpay.mobile.android.pro.b;

import android.view.View;

final class q implements View.OnClickListener {
    final m a;

    q(m owner) {
        this.a = owner;
    }

    public final void onClick(View view) {
        this.a.h();
        m.access$8000(this.a);
    }
}
