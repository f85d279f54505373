/*
 * Turns a binder object into a q00 proxy, returning null for null input, and is used through its
 * single shared instance.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;

public final class o00 implements rk0 {
    public static final o00 a = new o00();

    private o00() {
    }

    @Override
    public final Object a(Object obj) {
        q00 q00Var;
        if (obj == null) {
            q00Var = null;
        } else {
            IInterface queryLocalInterface = ((IBinder) obj).queryLocalInterface("com.google.android.gms.ads.internal.flags.IFlagRetrieverSupplierProxy");
            // When the binder lives in this process, queryLocalInterface returns the local object
            // and it is reused; otherwise a new q00 wraps the binder.
            q00Var = queryLocalInterface instanceof q00 ? (q00) queryLocalInterface : new q00((IBinder) obj);
        }
        return q00Var;
    }
}
