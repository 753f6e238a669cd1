// Stand-in for the Google Maps Android API v2 (play-services-maps, not served by any reachable
// registry): the settings of a marker to add.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	LatLng position;
	String title;

	public MarkerOptions position(LatLng latlng) {
		position = latlng;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}
}
