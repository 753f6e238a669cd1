package com.projects.octopusPro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.projects.octopusPro.activities.DialogActivity;
import com.projects.octopusPro.activities.MainActivity;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Receives the app's push messages. The "msg" extra is a JSON object: "pid" is the ordinal of a
 * MessageType, "message" the text, and every other field (info, title, SourceName, eventId,
 * GuardRouteId, ...) is handed on as a string extra of the same name.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Set by the push alert screens while they are showing.
	 */
	public static boolean IsShowAlert = false;

	public GCMIntentService() {
		super(SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// The id reaches the server with the next Login or UserEnabled call (PNToken).
		Log.i("GCMIntentService", "Device registered: regId = " + registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i("GCMIntentService", "Device unregistered");
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.i("GCMIntentService", "Received error: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		MessageType pid;
		String message;
		Intent dialogIntent = new Intent(context, DialogActivity.class);
		try {
			JSONObject j = new JSONObject(intent.getExtras().getString("msg"));
			// The pid is matched by ordinal, so the order of MessageType is part of the push format.
			pid = MessageType.values()[j.getInt("pid")];
			Iterator<String> keys = j.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				dialogIntent.putExtra(key, j.getString(key));
			}
			message = j.has("message") ? j.getString("message") : j.optString("title");
		} catch (Exception e) {
			// A push without a readable "msg" or with an unknown pid is dropped.
			e.printStackTrace();
			return;
		}
		dialogIntent.putExtra("pid", pid);
		String info = dialogIntent.getStringExtra("info");

		// In-app receivers: MainActivity shows or handles the push, MsgActivity reloads its list.
		Intent displayIntent = new Intent("DISPLAY_MESSAGE");
		displayIntent.putExtra("message", message);
		displayIntent.putExtra("pid", pid);
		displayIntent.putExtra("info", info);
		context.sendBroadcast(displayIntent);

		// Asking for the location is answered silently by MainActivity.
		if (pid == MessageType.SEND_LOC)
			return;

		if (pid == MessageType.ALARM || pid == MessageType.PRIVATEMESSAGE || pid == MessageType.IMERMESSAGE)
			context.sendBroadcast(new Intent("MSGPUSHCAME"));

		GMSApplication.setPendingNotificationsCount(GMSApplication.getPendingNotificationsCount() + 1);
		MainActivity.setBadge(context, GMSApplication.getPendingNotificationsCount());

		// Signature requests are handled by MainActivity only; the notification just opens it.
		if (pid == MessageType.WEAPON || pid == MessageType.EQUIPMENT_SIGNUP) {
			generateNotification(context, message, new Intent(context, MainActivity.class), R.raw.firepager, "");
			return;
		}

		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		generateNotification(context, message, new Intent(dialogIntent), R.raw.firepager, "");
		context.startActivity(dialogIntent);
	}

	/**
	 * Shows a notification with the given text and sound; tapping it starts notificationIntent.
	 * An empty title shows the application's name. Safe to call from any thread.
	 */
	public static void generateNotification(Context context, String message, Intent notificationIntent, int rawSound, String title) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (title == null || title.equals(""))
			title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + rawSound);
		int id = (int) System.currentTimeMillis();

		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			flags |= PendingIntent.FLAG_IMMUTABLE;
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, notificationIntent, flags);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// A channel's sound is fixed once created, so each sound gets its own channel.
			String channelId = "push_" + rawSound;
			NotificationChannel channel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH);
			channel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
			notificationManager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, channelId);
		} else {
			builder = new Notification.Builder(context);
			builder.setSound(sound);
		}
		builder.setSmallIcon(R.drawable.alarmsicon)
				.setContentTitle(title)
				.setContentText(message)
				.setStyle(new Notification.BigTextStyle().bigText(message))
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		notificationManager.notify(id, builder.build());
	}

	/**
	 * Push kinds; a push's "pid" is the ordinal, so new kinds go at the end.
	 */
	public enum MessageType
	{
		ALARM,
		PRIVATEMESSAGE,
		IMERMESSAGE,
		INCIDENT,
		INCIDENTPANIK,
		INCIDENTTILT,
		ROUTE,
		POINTS,
		MISSION,
		VOICE,
		SCANPOINT,
		WEAPON,
		SEND_LOC,
		EQUIPMENT_SIGNUP
	}

}
