// Stand-in for the Google Maps API's zzbz: Bundle helpers used when passing state to a delegate.
package com.google.android.gms.maps.internal;

import android.os.Bundle;
import android.os.Parcelable;

public final class zzbz {
    public static void zza(Bundle from, Bundle to) {
        if (from != null && to != null) {
            to.putAll(from);
        }
    }

    public static void zzc(Bundle bundle, String key, Parcelable value) {
        bundle.putParcelable(key, value);
    }
}
