/*
 * Click handler that returns early when the owner's l() is true. Otherwise it refreshes v and then
 * checks v's result, t and s_2 in turn, passing the first failing check's value to c. Only when
 * all three pass does it call c_3.a and then access$4500.
 */
package com.unionpay.mobile.android.pro.b;

import android.view.View;

final class n implements View.OnClickListener {
    final m a;

    n(m owner) {
        this.a = owner;
    }

    public final void onClick(View view) {
        if (!this.a.l()) {
            this.a.v.e();
            com.unionpay.mobile.android.g.a_2.a_3 validation = this.a.v.b();
            if (!validation.a()) {
                this.a.c(validation.b);
            } else if (this.a.t == null || this.a.t.e()) {
                if (this.a.s_2 == null || this.a.s_2.e()) {
                    this.a.c_3.a(com.unionpay.mobile.android.c.c.aH.N);
                    // Calls v.b() again here rather than reusing validation, together with the
                    // entry of b.i at index b.E and v.d().
                    m.access$4500(this.a, this.a.b.i.get(this.a.b.E), this.a.v.b().b, this.a.v.d());
                    return;
                }

                this.a.c(this.a.s_2.b());
            } else {
                this.a.c(this.a.t.b());
            }
        }

    }
}
