package com.projects.octopusPro;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;

import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserPushDone;

/**
 * Reports the application's status (background or not, GPS on or off, battery level) for the
 * logged-in user when started and then every 15 minutes. Nothing is sent while no user is logged in.
 */
public class WiFiService extends Service {

	private static final long PERIOD = 15 * 60 * 1000;

	final Handler handler = new Handler();

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			GMSUser user = GMSUser.getCurrentUser();
			if (user.getString("UserId") != null) {
				// The sticky battery broadcast is read without registering a receiver; it may be absent
				Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				float level = 0;
				if (battery != null)
					level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / (float) battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				boolean gps = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
				user.SendUserAplicationStatus(isInBackground(), gps, level, new GMSUserPushDone() {
					@Override
					public void pushDone(String res, boolean succeded) {
					}
				});
			}
			handler.postDelayed(this, PERIOD);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handler.post(report);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(report);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// True unless one of the app's screens is in front
	private boolean isInBackground() {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(info);
		return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}
}
