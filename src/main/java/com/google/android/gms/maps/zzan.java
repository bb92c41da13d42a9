/*
 * Adapts a platform Fragment's lifecycle to a Street View panorama delegate reached through
 * IStreetViewPanoramaFragmentDelegate, forwarding each callback one to one. Every forwarded call
 * catches RemoteException and rethrows it as the unchecked RuntimeRemoteException, so callers
 * never handle a checked exception. Calls that carry state hand the delegate a fresh Bundle rather
 * than the caller's: zzbz.zza runs with the caller's bundle and the fresh one before the delegate
 * call, and with the order reversed after it. The object holds only the final delegate and
 * fragment.
 */
package com.google.android.gms.maps;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.IStreetViewPanoramaFragmentDelegate;
import com.google.android.gms.maps.internal.StreetViewLifecycleDelegate;
import com.google.android.gms.maps.internal.zzbz;
import com.google.android.gms.maps.model.RuntimeRemoteException;

@VisibleForTesting
public final class zzan implements StreetViewLifecycleDelegate {
    private final IStreetViewPanoramaFragmentDelegate delegate;
    private final Fragment fragment;

    /**
     * Both arguments are required; Preconditions.checkNotNull throws at construction if either is
     * null, so no later method tests them.
     */
    public zzan(Fragment fragment, IStreetViewPanoramaFragmentDelegate delegate) {
        this.delegate = Preconditions.checkNotNull(delegate);
        this.fragment = Preconditions.checkNotNull(fragment);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            Bundle arguments = new Bundle();
            zzbz.zza(savedInstanceState, arguments);
            // The inflater and container cross to the delegate only as ObjectWrapper handles; the
            // returned handle is unwrapped and cast back to a View.
            IObjectWrapper view = this.delegate.onCreateView(ObjectWrapper.wrap(inflater), ObjectWrapper.wrap(container), arguments);
            zzbz.zza(arguments, savedInstanceState);
            return (View) ObjectWrapper.unwrap(view);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onInflate(Activity activity, Bundle attrs, @Nullable Bundle savedInstanceState) {
        try {
            Bundle arguments = new Bundle();
            zzbz.zza(savedInstanceState, arguments);
            // The attrs bundle is not forwarded; null is passed in its place.
            this.delegate.onInflate(ObjectWrapper.wrap(activity), null, arguments);
            zzbz.zza(arguments, savedInstanceState);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            Bundle arguments = new Bundle();
            zzbz.zza(savedInstanceState, arguments);
            // The fragment's own arguments may hold options under "StreetViewPanoramaOptions";
            // only when that key is present is the value put into the bundle sent to the delegate,
            // so a fragment created without options sends just the saved state.
            Bundle existingArguments = this.fragment.getArguments();
            if (existingArguments != null && existingArguments.containsKey("StreetViewPanoramaOptions")) {
                zzbz.zzc(arguments, "StreetViewPanoramaOptions", existingArguments.getParcelable("StreetViewPanoramaOptions"));
            }
            this.delegate.onCreate(arguments);
            zzbz.zza(arguments, savedInstanceState);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onResume() {
        try {
            this.delegate.onResume();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onPause() {
        try {
            this.delegate.onPause();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        try {
            // The delegate sees argsCopy rather than outState; the second zzbz.zza call, with its
            // arguments in reverse order, is the only step after the delegate call that involves
            // outState.
            Bundle argsCopy = new Bundle();
            zzbz.zza(outState, argsCopy);
            this.delegate.onSaveInstanceState(argsCopy);
            zzbz.zza(argsCopy, outState);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onDestroyView() {
        try {
            this.delegate.onDestroyView();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onDestroy() {
        try {
            this.delegate.onDestroy();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onLowMemory() {
        try {
            this.delegate.onLowMemory();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onStart() {
        try {
            this.delegate.onStart();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onStop() {
        try {
            this.delegate.onStop();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        try {
            // The callback is wrapped together with this adapter in zzam before crossing to the
            // delegate, so the delegate never receives the caller's callback object directly.
            this.delegate.getStreetViewPanoramaAsync(new zzam(this, callback));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
