/*
 * Runs a background service that turns rapid media-button presses into a panic alarm. onCreate
 * sends media button events to RemoteControlReceiver and starts a 200 ms timer. The receiver and
 * the timer share the static press counters under a lock on the class, and a press counts only
 * after the timer has re-armed the flag since the last counted press. On the fifteenth counted
 * press, if the user allows it, the receiver starts a location fetch and calls the emergency
 * number. singleUpdateReceiver later turns the delivered location into text messages and a server
 * alarm.
 */
package com.projects.octopusPro;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserPushDone;
import com.projects.octopusPro.tools.Funcs;
import com.projects.octopusPro.tools.GeoFetch;
import com.projects.tasks.alarmTask;

import java.util.Timer;
import java.util.TimerTask;

public class AlertService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		// Kept in a static field so the static receivers below, which have no service instance,
		// can register receivers, start the call and show messages through it.
		tContext = this;
		
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mRemoteControlResponder = new ComponentName(getPackageName(),RemoteControlReceiver.class.getName());
		// From here on, media button events go to RemoteControlReceiver until onDestroy
		// unregisters it.
		mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);

		// Resets the press counter when no new press arrived since the last tick
		TimerTask doAsynchronousTask = new TimerTask() {

			@Override
			public void run() {
				synchronized (AlertService.class) {
				// Trace: after one press counter is 1, and this tick lifts prevcounter to 1. If
				// the next tick finds no new press the two are equal and both drop to 0. If a
				// press came first, counter is 2 and the tick lifts prevcounter to 2. So the count
				// survives only while at least one press is counted per tick.
				if (prevcounter == counter) { counter=0;prevcounter=0; };
				// Re-arming the flag once per tick lets the receiver count at most one press per
				// 200 ms, so 15 counted presses span at least 14 ticks, about 2.8 seconds.
				isSecondFlag = true;
			    if (counter > 0) prevcounter++;
			    else prevcounter = 0;
				}
			}
		};
		timer = new Timer();
		// Starts at once and repeats every 200 ms on the timer's own thread, which is why the
		// counters are only touched inside the synchronized block.
		timer.scheduleAtFixedRate(doAsynchronousTask, 0, 200);
	}

	private AudioManager mAudioManager;
	private Timer timer;
	private ComponentName mRemoteControlResponder;
	final Handler handler = new Handler();
	
	@Override
	public void onDestroy() {
		// Stops the tick thread and the media button routing; the static counters keep whatever
		// values they hold.
		timer.cancel();
		mAudioManager.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	/**
	 * Created by the press receiver when the alarm fires, then closed and cleared by
	 * singleUpdateReceiver.
	 */
	static GeoFetch geofetcher;
	static Context tContext;
	/**
	 * counter is the number of counted presses, prevcounter is raised once per tick while presses
	 * are pending, and isSecondFlag is true when a tick has passed since the last counted press.
	 */
	private static int prevcounter = 0;
	private static int counter = 0;
	private static boolean isSecondFlag = false;
	
	// Counts media button presses; 15 rapid presses raise the panic alarm
	public static class RemoteControlReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				synchronized (AlertService.class) {
				if (isSecondFlag) {
					counter++;
					isSecondFlag = false;
					// With the setting off, counting just goes on past 15 with no effect until a
					// gap resets it; the setting is read from the current user each time the count
					// hits 15.
					if (counter == 15 && GMSUser.getCurrentUser().getBoolean("letVolumeAlarm")) {
						try {
							// The location receiver is registered before the GeoFetch is created,
							// so it is already listening when a broadcast with this action
							// arrives.
							tContext.registerReceiver(singleUpdateReceiver, new IntentFilter("com.google.android.location.LOCATION"));
							geofetcher = new GeoFetch(tContext, null);
							
							// Here the number is read straight from the current user, not from its
							// user details.
							String orgEmerPhone = GMSUser.getCurrentUser().getString("orgEmerPhone");
							   Uri calluri = Uri.parse("tel:" + orgEmerPhone);
							   Intent callIntent = new Intent(Intent.ACTION_CALL, calluri);
							   // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
							   // service context, and ACTION_CALL dials at once instead of opening
							   // the dialer.
							   callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							   tContext.startActivity(callIntent);
				        } catch (ActivityNotFoundException e) {
				            e.printStackTrace();
				        }
						// Resetting after the alarm attempt means a held streak fires again only
						// after 15 new presses are counted.
						counter = 0;
						prevcounter = 0;
					}
				}
				}
			}
			catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Handles one location broadcast. If the extras hold a Location, it texts every filled contact
	 * slot and sends a Panic alarm to the server. The fetcher is closed whether or not a location
	 * came.
	 */
	protected static BroadcastReceiver singleUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregistering first makes this a one-shot receiver; the try absorbs the
			// IllegalArgumentException thrown when it is no longer registered.
			try {tContext.unregisterReceiver(singleUpdateReceiver);} catch (Exception ex) {}
			try {
				String key = "com.google.android.location.LOCATION";
				// The location is carried as an extra under the same string as the broadcast
				// action.
				Location location = (Location) intent.getExtras().get(key);
				
				if (location != null) {
		    		final GMSUser user = GMSUser.getCurrentUser();
		    		String smsMsg1;
		    		String smsMsg2;
		    		String smsMsg3;
		    		String smsMsg4;
		    		try{
	    				smsMsg1 = tContext.getString(R.string.alarmsms);
	    				// For a holderName of X the first message becomes "(X) " followed by the
	    				// first alarm text.
	    				smsMsg1 = "(" + user.getUserDetails().getString("holderName") + ") " + smsMsg1;
	    				smsMsg2 = tContext.getString(R.string.alarmsms2);
	    				// Both map links embed latitude and longitude as decimals joined by a
	    				// comma, for example 32.08,34.78; the first adds a navigate flag and the
	    				// second a 15z zoom.
	    				smsMsg3 = "http://waze.to/?ll=" + 
	    						location.getLatitude() + "," + location.getLongitude()
	    						+ "&navigate=yes";
	    				smsMsg4 = "https://www.google.com/maps/@" + 
	    						location.getLatitude() + "," + location.getLongitude()
	    						+ ",15z";
	    				// Each filled slot from sms1 to sms6 gets the four texts as separate
	    				// messages, so six filled slots send 24. Null or empty slots are skipped,
	    				// and the null sent and delivery intents mean no send result comes back.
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
	    				// An exception while building or sending stops the remaining texts but not
	    				// the server alarm below.
	    				ex.printStackTrace();
	    			}
		    		// Sent whether or not any text went out; the callback shows the server's
		    		// message in an alert on failure and a toast on success.
		    		user.SendAlarm(alarmTask.AlarmType.Panic, location,new GMSUserPushDone() {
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
				// Also reached for a null location, so every handled broadcast ends the fetch the
				// press receiver started.
				geofetcher.Close();
				geofetcher = null;
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}};
}
