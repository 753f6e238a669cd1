package com.samsung.android.sdk.b2b.samples.appcontrol;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.SecurityPolicy;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; // GCM project number

	/**
	 * Intent used to display a message in the screen.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "DISPLAY_MESSAGE";
	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	public static final String EXTRA_MESSAGE = "message";

	JSONArray x;
	public Context tContext; 
	int mone=0;
    boolean firstTime=true;
    /**
     * Constructor
     */
	public GCMIntentService() {
		super(SENDER_ID);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		tContext=this;
	
	}
	
    /**
    * Called after a registration intent is received, passes the
    * registration ID assigned by GCM to that device/application pair as parameter.
    *
    * @param context application's context
    * @param registrationId registration ID
    */
	@Override
	protected void onRegistered(Context context, String registrationId) {	
		Log.i("GCMBaseIntentService", "Device registered: regId = " + registrationId);
	}

	/**
	 * Called after the device has been unregistered from push notifications.
	 * 
	 * @param context application's context
	 * @param deviceId unique id of this device from this application
	 */
	@Override
	protected void onUnregistered(Context context, String deviceId) {		
	}

	 /**
	   * Called when your server sends a message to GCM, and GCM delivers it to the device.
	   * The "pid" field of the JSON in the "msg" extra selects the policy to apply.
	   *
	   * @param context application's context
	   * @param intent intent
	   */
	@Override
	protected void onMessage(Context context, Intent intent) {

		try {
			// NONE is the fallback. A missing or unparsable "pid", or one outside 0 to
			// types.length - 1, leaves it unchanged and no policy is applied.
			MessageType pid = MessageType.NONE;
			// Extract required parameters from context and intent.
			Bundle extras = intent.getExtras();

			String message = extras.getString("msg");
			try {

				JSONObject j = new JSONObject(message);
				int p = j.getInt("pid");
				// The pid is matched by ordinal, not by the code field. Inserting or reordering
				// constants changes which command every later number selects.
				MessageType[] types = MessageType.values();
				if (p >= 0 && p < types.length) {
					pid = types[p];
				}

			} catch (JSONException e) {

				e.printStackTrace();
			}

			// These policy calls are guarded only by the outer SecurityException catch, so a
			// denied call ends handling of the message and is logged there.
			EnterpriseDeviceManager edm = (EnterpriseDeviceManager) this.getSystemService("enterprise_policy"); 

			RestrictionPolicy restrictionPolicy = edm.getRestrictionPolicy();
			switch (pid) {
			case CAMERAON:
				restrictionPolicy.setCameraState(true);
				break;

			case CAMERAOFF:
				restrictionPolicy.setCameraState(false);
				break;
			case WIFION:
				restrictionPolicy.allowWiFi(true);
				break;
			case WIFIOFF:
				restrictionPolicy.allowWiFi(false);
				break;
			case YTUBEON:
				edm.getApplicationPolicy().enableYouTube();
				break;
			case YTUBEOFF:
				edm.getApplicationPolicy().disableYouTube();
				break;
			case WHATSON:
				edm.getApplicationPolicy().setEnableApplication("com.whatsapp");

				break;
			case WHATSOFF:
				edm.getApplicationPolicy().setDisableApplication("com.whatsapp");
				break;
			case STOREON:
				edm.getApplicationPolicy().enableAndroidMarket();
				break;
			case STOREOFF:
				edm.getApplicationPolicy().disableAndroidMarket();
				break;  

			// A denied wipe is logged here instead of falling to the outer catch.
			case WIPE:
				SecurityPolicy securityPolicy = edm.getSecurityPolicy();
				try {
					securityPolicy.wipeDevice(3);
				} catch (SecurityException e) {
					Log.w("GCMBaseIntentService","SecurityException: " + e);
				}
				break;
			// NONE, SCANPOINT and WEAPON have no action and leave the device unchanged.
			default:
				break;
			}
		}
		catch (SecurityException e)  { 
			Log.w("GCMBaseIntentService","SecurityException: " + e);
		}
	}

	@Override
	public void onError(Context context, String errorId) {
		
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {

	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each code equals its ordinal. onMessage indexes values() directly, so codes and declaration
	 * order must change together.
	 */
	public enum MessageType
	{			 
		NONE(0),
		CAMERAON(1), 
		CAMERAOFF(2),
		WIFION(3), 
		WIFIOFF(4),
		YTUBEON(5),
		YTUBEOFF(6),
		WHATSON(7),
		WHATSOFF(8),
		STOREON(9),
		STOREOFF(10),
		WIPE(11),
		SCANPOINT(12),
		WEAPON(13);
		private int code;

		MessageType(int c) {
			code = c;
		}

		private int getCode() { 
			return code; 
		}

		private void setCode(int c) { 
			code = c; 
		}
	}

}
