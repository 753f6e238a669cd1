package com.projects.octopusPro.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Fetches the device location and broadcasts each fix (the last known one first, when there is
 * one) as the Intent action "com.google.android.location.LOCATION", with the Location under the
 * extra of the same name. Fixes keep coming until Close().
 */
public class GeoFetch implements LocationListener {

	private static final String KEY = "com.google.android.location.LOCATION";

	private final Context context;
	private final LocationManager manager;

	public GeoFetch(Context context, Activity activity) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for (String provider : manager.getProviders(true)) {
			try {
				manager.requestLocationUpdates(provider, 5000, 0, this, Looper.getMainLooper());
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime()))
					last = l;
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		if (last != null)
			onLocationChanged(last);
	}

	public void Close() {
		manager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		Intent intent = new Intent(KEY);
		intent.setPackage(context.getPackageName());
		intent.putExtra(KEY, location);
		context.sendBroadcast(intent);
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
