// Stand-in for the Google Maps API's zzam: the ready-callback zzan hands its delegate, passing the panorama on to the app's callback.
package com.google.android.gms.maps;

final class zzam implements OnStreetViewPanoramaReadyCallback {
    private final zzan lifecycle;
    private final OnStreetViewPanoramaReadyCallback callback;

    zzam(zzan lifecycle, OnStreetViewPanoramaReadyCallback callback) {
        this.lifecycle = lifecycle;
        this.callback = callback;
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
        callback.onStreetViewPanoramaReady(panorama);
    }
}
