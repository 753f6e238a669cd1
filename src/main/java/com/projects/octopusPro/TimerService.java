/*
 * Turns the requested hours and minutes into a CountDownTimer whose ticks publish the remaining
 * time through mMillisUntilFinished. On finish it registers singleUpdateReceiver for the location
 * broadcast and creates a GeoFetch. The receiver sends the alarm, closes the fetcher and stops the
 * service, and onDestroy tears down whichever stage is pending.
 */
package com.projects.octopusPro;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.widget.Toast;

import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserPushDone;
import com.projects.octopusPro.tools.GeoFetch;
import com.projects.tasks.alarmTask;

/**
 * Safety timer started by TimerActivity with the extras "hour" and "minuts". When the countdown
 * reaches zero without the service being stopped, a Timer alarm is sent with the current location.
 */
public class TimerService extends Service {

	/**
	 * Time left in the running countdown; 0 when none is running. TimerActivity reads it.
	 */
	public static long mMillisUntilFinished = 0;

	private CountDownTimer cTimer;
	private GeoFetch geofetcher;
	Context tContext;

	@Override
	public void onCreate() {
		super.onCreate();
		tContext = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Example: hour 1 and minuts 30 give (60 + 30) * 60 * 1000L = 5,400,000 ms; the long
			// literal makes the last multiplication long.
			long countdown = (intent.getIntExtra("hour", 0) * 60 + intent.getIntExtra("minuts", 0)) * 60 * 1000L;
			// A second start command replaces a running countdown instead of running two.
			if (cTimer != null) cTimer.cancel();
			// Set at once so readers see the full time before the first tick arrives.
			mMillisUntilFinished = countdown;
			cTimer = new CountDownTimer(countdown, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					mMillisUntilFinished = millisUntilFinished;
				}

				@Override
				public void onFinish() {
					mMillisUntilFinished = 0;
					cTimer = null;
					// The receiver is registered before the GeoFetch is created, so a location
					// broadcast that follows is caught.
					tContext.registerReceiver(singleUpdateReceiver, new IntentFilter("com.google.android.location.LOCATION"));
					geofetcher = new GeoFetch(tContext, null);
				}
			};
			cTimer.start();
		}
		// If the process is killed the service is not recreated, so the countdown ends with it.
		return START_NOT_STICKY;
	}

	// Stopping the service (the right password in TimerActivity) cancels the countdown
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cTimer != null) cTimer.cancel();
		mMillisUntilFinished = 0;
		// A non-null geofetcher means the countdown finished and the alarm has not gone out, so
		// the receiver is still registered; the catch covers it being gone already.
		if (geofetcher != null) {
			try {tContext.unregisterReceiver(singleUpdateReceiver);} catch (Exception ex) {}
			geofetcher.Close();
			geofetcher = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected BroadcastReceiver singleUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregistered first so one countdown sends one alarm.
			try {tContext.unregisterReceiver(singleUpdateReceiver);} catch (Exception ex) {}
			Location location = (Location) intent.getExtras().get("com.google.android.location.LOCATION");

			GMSUser.getCurrentUser().SendAlarm(alarmTask.AlarmType.Timer, location, new GMSUserPushDone() {
				@Override
				public void pushDone(String res, boolean succeded) {
					if (!succeded) {
						Toast.makeText(tContext, tContext.getString(R.string.app_name_toast) + res, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(tContext, tContext.getString(R.string.name_alert) + tContext.getString(R.string.alert_has_been_sent), Toast.LENGTH_LONG).show();
					}
				}
			});
			geofetcher.Close();
			geofetcher = null;
			// stopSelf leads to onDestroy, which finds geofetcher null and skips the second
			// unregister and Close.
			stopSelf();
		}
	};
}
