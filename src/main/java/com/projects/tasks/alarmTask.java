/*
 * Reports an alarm of a given kind to SendAlarm for the signed-in user on a background thread and
 * hands the parsed reply to a push-result listener on the UI thread. The request carries the
 * device type, the language and, when known, the location. AlarmType maps each alarm kind to the
 * numeric code that the request carries.
 */
package com.projects.tasks;

import android.location.Location;
import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserPushResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class alarmTask extends AsyncTask<Void, Void, Void>{
	private GMSUserPushResult gmsEvent;
	private JSONObject json2;
	  private Location loc;
	  private AlarmType at;
	  private String DeviceTypeId;
	public alarmTask(AlarmType at, Location loc, String DeviceTypeId,  GMSUserPushResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.loc =loc;
		this.at = at;
		this.DeviceTypeId = DeviceTypeId;
	}
	@Override
    protected Void doInBackground(Void... params) {
		try {

			JSONParser jsonParser = new JSONParser();
			GMSUser user = GMSUser.getCurrentUser();
			
			JSONObject json = new JSONObject();
			
				json.put("UserId", user.getString("UserId"));
				// The server gets the enum's numeric code, not its name, so Gyro is sent as 2.
				json.put("AlarmType",at.getCode());
				json.put("DeviceTypeId", DeviceTypeId);
				json.put("Language",  Locale.getDefault().getLanguage());
				
				// With a location, latitude and longitude go as decimal strings such as "32.1".
				// Without one they go as the number 0, so the value type differs between the two
				// cases.
				if (loc != null)
				{
					json.put("latitude", Double.toString(loc.getLatitude()));
					json.put("longitude", Double.toString(loc.getLongitude()));
				}
				else
				{
					json.put("latitude", 0);
					json.put("longitude", 0);
				}
				
				json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/SendAlarm","POST", json);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
    @Override
	protected void onPostExecute(Void param) {
		// json2 is null if a caught exception ended the background step.
		gmsEvent.pushResult(json2);
	}
    public enum  AlarmType
	{
		/**
		 * The codes run from 1 to 4 in declaration order. getCode, not ordinal, supplies the value
		 * that is sent.
		 */
		Panic(1),Gyro(2),Timer(3), Volume(4);

		private int code;
		AlarmType(int code) { this.code = code; }
		public int getCode() { return code; }

	}
}
