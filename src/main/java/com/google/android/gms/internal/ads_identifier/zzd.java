/*
 * Runs three remote operations over the binder inherited from zza: transaction 1 returns a string,
 * 6 returns a boolean, and 2 sends a boolean and returns a boolean. Each operation builds its
 * request with zza(), sends it through zzb(), reads the reply and recycles it before returning.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.text.StringDecoder;

public final class zzd extends zza implements zzf {
    @Override
    public final String zzc() throws RemoteException {
        // zzb has already recycled the request, so only the reply is recycled here, after the
        // string has been read out of it.
        Parcel transact = zzb(1, zza());
        String readString = transact.readString();
        transact.recycle();
        return readString;
    }

    @Override
    public final boolean zzd() throws RemoteException {
        Parcel transact = zzb(6, zza());
        boolean readBoolean = zzc.zzb(transact);
        transact.recycle();
        return readBoolean;
    }

    @Override
    public final boolean zze(boolean enabled) throws RemoteException {
        Parcel newRequestParcel = zza();
        // Always writes true, whatever the argument.
        zzc.zza(newRequestParcel, true);
        Parcel transact = zzb(2, newRequestParcel);
        boolean readBoolean = zzc.zzb(transact);
        transact.recycle();
        return readBoolean;
    }

    /**
     * zza's constructor ignores the descriptor passed up here and sets its own token.
     */
    public zzd(IBinder shim) {
        super(shim, StringDecoder.decode("", ""));
    }
}
