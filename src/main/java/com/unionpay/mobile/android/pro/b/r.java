package com.unionpay.mobile.android.pro.b;

import android.view.View;

final class r implements View.OnClickListener {
    final m a;

    r(m owner) {
        this.a = owner;
    }

    public final void onClick(View view) {
        this.a.h();
        this.a.c_3.a(com.unionpay.mobile.android.c.c.aH.N);
        m.access$7200(this.a, this.a.v.c().b);
    }
}
