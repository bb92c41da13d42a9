// Stand-in for the Google Maps API's OnStreetViewPanoramaReadyCallback: told when a Street View panorama is ready.
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
