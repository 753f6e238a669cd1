package com.projects.octopusPro;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserPushDone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Follow me": while the logged-in user has letLocation on, sends the latest position to the
 * server once a minute. With it off, or with no user, no location is requested or sent.
 */
public class LocationService extends Service implements LocationListener {

	private static final long PERIOD = 60 * 1000;

	private LocationManager mgr;
	private Location lastLoc;
	private boolean listening = false;
	final Handler handler = new Handler();

	// Runs on the main thread every PERIOD and follows changes of the follow-me setting
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			GMSUser user = GMSUser.getCurrentUser();
			boolean followMe = user.getString("UserId") != null && user.getBoolean("letLocation");
			if (followMe && !listening)
				startUpdates();
			else if (!followMe && listening)
				stopUpdates();
			if (followMe && lastLoc != null)
				send(lastLoc);
			handler.postDelayed(this, PERIOD);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		handler.post(tick);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tick);
		stopUpdates();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void startUpdates() {
		try {
			for (String provider : mgr.getAllProviders()) {
				if (!provider.equals(LocationManager.PASSIVE_PROVIDER))
					mgr.requestLocationUpdates(provider, PERIOD, 0, this);
			}
			listening = true;
		} catch (SecurityException e) {
			// Location permission not granted yet; the next tick tries again.
			e.printStackTrace();
		}
	}

	private void stopUpdates() {
		mgr.removeUpdates(this);
		listening = false;
		lastLoc = null;
	}

	private void send(Location loc) {
		try {
			JSONObject l = new JSONObject();
			l.put("latitude", Double.toString(loc.getLatitude()));
			l.put("longitude", Double.toString(loc.getLongitude()));
			l.put("Speed", loc.getSpeed());
			l.put("Altitude", loc.getAltitude());
			JSONArray locs = new JSONArray();
			locs.put(l);
			GMSUser.getCurrentUser().SendLocations(locs, new GMSUserPushDone() {
				@Override
				public void pushDone(String res, boolean succeded) {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Each fix is sent once; without a new fix nothing goes out
		lastLoc = null;
	}

	@Override
	public void onLocationChanged(Location location) {
		lastLoc = location;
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
