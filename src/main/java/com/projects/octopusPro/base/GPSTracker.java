package com.projects.octopusPro.base;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Reads the freshest last known location of the enabled providers when built, and asks each of
 * them for one new fix so that the next reading is recent. Usable from any thread.
 */
public class GPSTracker implements LocationListener {

	private boolean canGetLocation;
	private volatile Location location;

	public GPSTracker(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		canGetLocation = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		for (String provider : manager.getProviders(true)) {
			try {
				manager.requestSingleUpdate(provider, this, Looper.getMainLooper());
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (location == null || l.getTime() > location.getTime()))
					location = l;
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	/** True when the GPS or network provider is enabled. */
	public boolean canGetLocation() {
		return canGetLocation;
	}

	/** The location read, or null when no provider had one. */
	public Location getLocation() {
		return location;
	}

	public double getLatitude() {
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	@Override
	public void onLocationChanged(Location l) {
		location = l;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
