// Stand-in for the Google Maps Android API v2 (play-services-maps, not served by any reachable
// registry): a line on the stand-in map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<LatLng> points;
	private final int color;
	private final float width;
	private final boolean visible;

	/** Made by GoogleMap.addPolyline. */
	public Polyline(PolylineOptions options) {
		points = new ArrayList<LatLng>(options.points);
		color = options.color;
		width = options.width;
		visible = options.visible;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
