// Stand-in for the Google Maps Android API v2 (play-services-maps, not served by any reachable
// registry): a camera move: a new target, and a new zoom unless it is NaN.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
