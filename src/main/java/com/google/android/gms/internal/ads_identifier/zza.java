/*
 * Wraps an IBinder as a client-side proxy. zza() starts a request Parcel headed by the interface
 * token, and zzb() sends that request with a transaction code and returns the reply. Callers build
 * the request with zza() first, pass it to zzb(), and then recycle the reply themselves.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.text.StringDecoder;

public class zza implements IInterface {
    private final String zzb;
    private final IBinder zza;

    public zza(IBinder binder, String descriptor) {
        this.zza = binder;
        // The interface token always comes from the decoded constant, not from the argument.
        descriptor = StringDecoder.decode("", "");
        this.zzb = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.zza;
    }

    /**
     * The caller owns the returned Parcel until it is handed to zzb, which recycles it after the
     * transaction.
     */
    public final Parcel zza() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.zzb);
        return obtain;
    }

    /**
     * Transacts synchronously with flags 0, then readException rethrows any exception the remote
     * side wrote into the reply. The finally block recycles the request, so callers must not reuse
     * it. On a RuntimeException the reply is recycled before it is rethrown. On success the caller
     * must recycle it.
     */
    public final Parcel zzb(int code, Parcel request) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.zza.transact(code, request, obtain, 0);
            obtain.readException();
            return obtain;
        } catch (RuntimeException e) {
            obtain.recycle();
            throw e;
        } finally {
            request.recycle();
        }
    }
}
