// Stand-in for the Google Maps API's StreetViewPanorama: the panorama handed to an OnStreetViewPanoramaReadyCallback (no Street View here, so it holds nothing).
package com.google.android.gms.maps;

public final class StreetViewPanorama {
}
