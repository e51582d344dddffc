/*
 * Turns a raw IBinder into a zzf. A null binder gives null. An object in this process registered
 * under the token is returned directly, because queryLocalInterface finds it there. Any other
 * binder is wrapped in a new zzd proxy that makes remote calls.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.IInterface;

import app.text.StringDecoder;

public abstract class zze extends zzb implements zzf {
    public static zzf zza(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface(StringDecoder.decode("", ""));
        if (queryLocalInterface instanceof zzf) {
            return (zzf) queryLocalInterface;
        }
        return new zzd(binder);
    }
}
