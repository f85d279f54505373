/*
 * Forwards to the wrapped k11's a(), returning the same value both as a plain Object and as a
 * ViewGroup.
 */
package com.google.android.gms.internal.ads;

import android.view.ViewGroup;

public final class l11 implements jz3 {
    private final k11 a;

    public l11(k11 a) {
        this.a = a;
    }

    @Override
    public final Object a() {
        return this.a.a();
    }

    public final ViewGroup b() {
        return this.a.a();
    }
}
