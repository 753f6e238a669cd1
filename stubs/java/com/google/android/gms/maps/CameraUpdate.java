// Stand-in for the Google Maps Android API v2 (play-services-maps, not served by any reachable
// registry): a camera move to a new target (nothing is drawn, so the zoom is not kept).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;

	CameraUpdate(LatLng target) {
		this.target = target;
	}
}
