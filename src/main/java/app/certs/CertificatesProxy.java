/*
 * Client-side Binder proxy for the remote interface whose descriptor is passed to the base class.
 * Each call builds a request parcel, writes its arguments, sends it under a fixed transaction
 * code, reads one result from the reply and recycles the reply. Arguments must be written in the
 * order the remote side reads them.
 */
package app.certs;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.zzo;
import com.google.android.gms.common.zzq;
import com.google.android.gms.common.zzs;

import app.binder.BaseProxy;
import app.binder.ParcelHelper;
import app.dynamic.ObjectWrapper;

public final class CertificatesProxy extends BaseProxy implements CertificatesApi {
    /**
     * Package-private, so instances come only from code in this package that already holds the
     * remote binder.
     */
    CertificatesProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.IGoogleCertificatesApi");
    }

    @Override
    public final zzq getCertificateInfo(zzo query) throws RemoteException {
        // Transaction code 8; the reply is recycled only after the result has been read out of it.
        Parcel parcel = this.createRequest();
        ParcelHelper.writeParcelable(parcel, query);
        parcel = this.transact(8, parcel);
        zzq result = (zzq)ParcelHelper.readParcelable(parcel, zzq.CREATOR);
        parcel.recycle();
        return result;
    }

    @Override
    public final zzq getCertificateConfig(zzo query) throws RemoteException {
        Parcel parcel = this.createRequest();
        ParcelHelper.writeParcelable(parcel, query);
        // Code 6 carries the same argument and result types as getCertificateInfo; only the code
        // tells the remote side which call this is.
        parcel = this.transact(6, parcel);
        zzq result = (zzq)ParcelHelper.readParcelable(parcel, zzq.CREATOR);
        parcel.recycle();
        return result;
    }

    @Override
    public final boolean isAvailable() throws RemoteException {
        // Code 7 sends a request with no arguments and reads a single boolean back.
        Parcel parcel = this.transact(7, this.createRequest());
        boolean available = ParcelHelper.readBoolean(parcel);
        parcel.recycle();
        return available;
    }

    @Override
    public final boolean verifyCertificate(zzs query, ObjectWrapper wrapper) throws RemoteException {
        Parcel parcel = this.createRequest();
        ParcelHelper.writeParcelable(parcel, query);
        // The wrapper goes after the parcelable, so the remote side must read them in that order
        // before transaction code 5 is answered.
        ParcelHelper.writeInterface(parcel, wrapper);
        parcel = this.transact(5, parcel);
        boolean verified = ParcelHelper.readBoolean(parcel);
        parcel.recycle();
        return verified;
    }
}
