/*
 * Fetches the details of one alarm for the signed-in user from GetAlarmDetails on a background
 * thread, sending the device language as well. The parsed reply is delivered to a message-details
 * listener on the UI thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class getAlarmDetailsTask extends AsyncTask<Void, Void, Void>{
	private GMSUserGetMessageDetailsResult gmsEvent;
	private JSONObject json2; 
	private String  alarmId;

	public getAlarmDetailsTask(String alarmId, GMSUserGetMessageDetailsResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.alarmId = alarmId;
	}
	@Override
    protected Void doInBackground(Void... params) {
		try {

			// The current user is looked up inside the background step, so the id sent belongs to
			// whoever is signed in when the task runs.
			GMSUser user = GMSUser.getCurrentUser();
			JSONParser jsonParser = new JSONParser();
			
			JSONObject json = new JSONObject();
			
				json.put("UserId", user.getString("UserId"));
				json.put("AlarmId",alarmId);
				// getLanguage gives the language code alone, such as "en", without a region.
				json.put("Language",  Locale.getDefault().getLanguage());
				
				json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/GetAlarmDetails","POST", json);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
    @Override
	protected void onPostExecute(Void param) {
		// json2 is null if the background step caught an exception.
		gmsEvent.getMessageDetailsResult(json2);
	}
}
