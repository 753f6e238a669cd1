/*
 * Runs a service that watches the accelerometer and raises an alarm when the device stays out of
 * its upright position. onStartCommand registers the listener. onSensorChanged starts a one-second
 * vibrating timer on tilt and clears it when the device is upright again. Once the timer has
 * counted to 8, it stops sensing, starts a location fetch and calls the emergency number.
 * singleUpdateReceiver then texts the location to every filled contact slot, posts a Gyro alarm
 * and stops the service, and onDestroy releases the timer and listener and sets GyroActivity.flag.
 */
package com.projects.octopusPro;

import android.app.Dialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.projects.octopusPro.activities.GyroActivity;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserPushDone;
import com.projects.octopusPro.tools.Funcs;
import com.projects.octopusPro.tools.GeoFetch;
import com.projects.tasks.alarmTask;

import java.util.Timer;
import java.util.TimerTask;

public class GyroService extends Service implements SensorEventListener{

	private SensorManager mgr;
	/**
	 * Despite its name it holds the default accelerometer, chosen in onCreate.
	 */
	private Sensor gyro;
	private GeoFetch geofetcher;
	Context tContext;
	Vibrator v;
	/**
	 * Seconds of unbroken tilt, written by the timer thread and read on the sensor callback, hence
	 * volatile.
	 */
	volatile long elapsed = 0;
	private Dialog gdialog;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		tContext = this;
		mgr = (SensorManager)getSystemService(SENSOR_SERVICE);
		gyro = mgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		// Registered on each start command; SENSOR_DELAY_NORMAL delivers events several times a
		// second, so the elapsed check runs often between timer ticks.
		mgr.registerListener(this, gyro, SensorManager.SENSOR_DELAY_NORMAL);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer and listener are released here too, since the service can be stopped before
		// the alarm fires; GyroActivity.flag is set the same way as when the alarm fires.
		if (task != null) task.cancel();
		if (timer != null) { timer.cancel(); timer.purge(); timer = null; }
		mgr.unregisterListener(this, gyro);
		GyroActivity.flag = true;
	}

	/**
	 * Static, so it outlives a single service instance; null means no tilt is being timed.
	 */
	private static Timer timer;
	static TimerTask task;
	public static boolean play = true;

	// Vibrates every second while the device is tilted; after 8 seconds the alarm is raised
	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0] and values[1] are x and y acceleration in m/s². Upright, y is near gravity
		// (about 9.8) and x near 0. Lying flat, both are near 0, so |y| < 4.5 counts as tilted,
		// and so does |x| > 7.5 when the device is on its side.
		if (Math.abs(event.values[0]) > 7.5 || Math.abs(event.values[1]) < 4.5) {
			// A new task is built on every tilted event, but only the one made while timer is null
			// is scheduled; later ones just replace the field.
			task = new TimerTask() {
				@Override
				public void run() {
					elapsed++;
					v.vibrate(200);
				}
			};
			if (timer == null) {
				elapsed = 0;
				timer = new Timer();
				// The first tick runs at once, so elapsed is 1 at 0 ms and reaches 8 on the tick
				// at 7000 ms.
				timer.scheduleAtFixedRate(task, 0, 1000);
			}
		} else {
			// Any upright reading restarts the count, so the tilt must be held without a break.
			elapsed = 0;
			if (task != null) {
				task.cancel();
				task = null;
			}
			if (timer != null) { timer.cancel(); timer.purge(); timer = null; }
		}
		// Checked on sensor events, not in the timer, so the alarm fires on the first event that
		// sees elapsed at exactly 8.
		if (elapsed==8) {
			task.cancel();
			v.cancel();
			timer.cancel();
			timer.purge();
			timer = null;
			// Unregistering stops further events, so this block runs once per start.
			mgr.unregisterListener(this, gyro);
			GyroActivity.flag = true;
			
			// The location receiver is registered before the fetch begins, so it is ready when the
			// broadcast arrives.
			tContext.registerReceiver(singleUpdateReceiver, new IntentFilter("com.google.android.location.LOCATION"));
			geofetcher = new GeoFetch(tContext, null);
			
			GMSUser user = GMSUser.getCurrentUser();
			try {
			    	String orgEmerPhone;
			    		// Here the number comes from the user details, while the volume-button
			    		// path in AlertService reads it from the user itself.
			    		orgEmerPhone = user.getUserDetails().getString("orgEmerPhone");
					   Uri calluri = Uri.parse("tel:" + orgEmerPhone);
					   Intent callIntent = new Intent(Intent.ACTION_CALL, calluri);
					   callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					   tContext.startActivity(callIntent);

		        } catch (ActivityNotFoundException e) {
		        	e.printStackTrace();
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
			
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	
	/**
	 * An instance receiver, so it can use this service's getResources and stopSelf; it unregisters
	 * itself so that it handles one broadcast.
	 */
	protected BroadcastReceiver singleUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {tContext.unregisterReceiver(singleUpdateReceiver);} catch (Exception ex) {}
			String key = "com.google.android.location.LOCATION";
			
			Location location = (Location) intent.getExtras().get(key);
			

			if (location != null) {
	    		final GMSUser user = GMSUser.getCurrentUser();
	    		String smsMsg1;
	    		String smsMsg2;
	    		String smsMsg3;
	    		String smsMsg4;
	    		try{
    				// Same message set as the panic path: holder name in parentheses before the
    				// first text, then the second text and two map links with the coordinates.
    				smsMsg1 = getResources().getString(R.string.alarmsms);
    				smsMsg1 = "(" + user.getUserDetails().getString("holderName") + ") " + smsMsg1;
    				smsMsg2 = getResources().getString(R.string.alarmsms2);
    				smsMsg3 = "http://waze.to/?ll=" + 
    						location.getLatitude() + "," + location.getLongitude()
    						+ "&navigate=yes";
    				smsMsg4 = "https://www.google.com/maps/@" + 
    						location.getLatitude() + "," + location.getLongitude()
    						+ ",15z";
    				// Up to six slots with four messages each; null or empty slots are skipped,
    				// and an exception stops the rest of the texts but not the alarm below.
    				SmsManager smsManager = SmsManager.getDefault();
    				if (user.getUserDetails().getString("sms1") != null && !user.getUserDetails().getString("sms1").equals("")) {
	    				smsManager.sendTextMessage(user.getUserDetails().getString("sms1"), null, smsMsg1, null, null);
	    				smsManager.sendTextMessage(user.getUserDetails().getString("sms1"), null, smsMsg2, null, null);
	    				smsManager.sendTextMessage(user.getUserDetails().getString("sms1"), null, smsMsg3, null, null);
	    				smsManager.sendTextMessage(user.getUserDetails().getString("sms1"), null, smsMsg4, null, null);
    				}
    				if (user.getUserDetails().getString("sms2") != null && !user.getUserDetails().getString("sms2").equals("")) {
	    				smsManager.sendTextMessage(user.getUserDetails().getString("sms2"), null, smsMsg1, null, null);
	    				smsManager.sendTextMessage(user.getUserDetails().getString("sms2"), null, smsMsg2, null, null);
	    				smsManager.sendTextMessage(user.getUserDetails().getString("sms2"), null, smsMsg3, null, null);
	    				smsManager.sendTextMessage(user.getUserDetails().getString("sms2"), null, smsMsg4, null, null);
    				}
    				if (user.getUserDetails().getString("sms3") != null && !user.getUserDetails().getString("sms3").equals("")) {
	    				smsManager.sendTextMessage(user.getUserDetails().getString("sms3"), null, smsMsg1, null, null);
	    				smsManager.sendTextMessage(user.getUserDetails().getString("sms3"), null, smsMsg2, null, null);
	    				smsManager.sendTextMessage(user.getUserDetails().getString("sms3"), null, smsMsg3, null, null);
	    				smsManager.sendTextMessage(user.getUserDetails().getString("sms3"), null, smsMsg4, null, null);
    				}
    				if (user.getUserDetails().getString("sms4") != null && !user.getUserDetails().getString("sms4").equals("")) {
	    				smsManager.sendTextMessage(user.getUserDetails().getString("sms4"), null, smsMsg1, null, null);
	    				smsManager.sendTextMessage(user.getUserDetails().getString("sms4"), null, smsMsg2, null, null);
	    				smsManager.sendTextMessage(user.getUserDetails().getString("sms4"), null, smsMsg3, null, null);
	    				smsManager.sendTextMessage(user.getUserDetails().getString("sms4"), null, smsMsg4, null, null);
    				}
    				if (user.getUserDetails().getString("sms5") != null && !user.getUserDetails().getString("sms5").equals("")) {
	    				smsManager.sendTextMessage(user.getUserDetails().getString("sms5"), null, smsMsg1, null, null);
	    				smsManager.sendTextMessage(user.getUserDetails().getString("sms5"), null, smsMsg2, null, null);
	    				smsManager.sendTextMessage(user.getUserDetails().getString("sms5"), null, smsMsg3, null, null);
	    				smsManager.sendTextMessage(user.getUserDetails().getString("sms5"), null, smsMsg4, null, null);
    				}
    				if (user.getUserDetails().getString("sms6") != null && !user.getUserDetails().getString("sms6").equals("")) {
	    				smsManager.sendTextMessage(user.getUserDetails().getString("sms6"), null, smsMsg1, null, null);
	    				smsManager.sendTextMessage(user.getUserDetails().getString("sms6"), null, smsMsg2, null, null);
	    				smsManager.sendTextMessage(user.getUserDetails().getString("sms6"), null, smsMsg3, null, null);
	    				smsManager.sendTextMessage(user.getUserDetails().getString("sms6"), null, smsMsg4, null, null);
    				}
    			} catch(Exception ex){
    				ex.printStackTrace();
    			}
	    		// Sent with the Gyro type after the texts, whatever their outcome.
	    		user.SendAlarm(alarmTask.AlarmType.Gyro, location,new GMSUserPushDone() {
					@Override
					public void pushDone(String res, boolean succeded) {
						if (!succeded) {
							Funcs.showAlert2(res, tContext, null).show();
						} else {
							Toast.makeText(tContext, tContext.getString(R.string.name_alert) + tContext.getString(R.string.alert_has_been_sent),Toast.LENGTH_LONG ).show();
						}									
					}							
				});

			}
			// Closing and stopping happen even without a location; stopSelf leads to onDestroy,
			// which cancels the timer and unregisters the listener once more.
			geofetcher.Close();
			geofetcher = null;
			stopSelf();
		
		} 

	};
}
