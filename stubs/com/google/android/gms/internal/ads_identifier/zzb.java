// Stands in for play-services-ads-identifier's com.google.android.gms.internal.ads_identifier.zzb, shipped
// without a constructor, so the project's zze can extend it: a Binder that is its own IInterface.
package com.google.android.gms.internal.ads_identifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class zzb extends Binder implements IInterface {
    @Override
    public final IBinder asBinder() {
        return this;
    }
}
