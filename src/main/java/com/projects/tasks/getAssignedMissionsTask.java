/*
 * Fetches the custom missions assigned to the signed-in user from GetUsersCustomMission on a
 * background thread. The parsed reply goes to a messages listener on the UI thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessagesResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class getAssignedMissionsTask extends AsyncTask<Void, Void, Void>{
	private GMSUserGetMessagesResult gmsEvent;
	private JSONObject json2; 

	public getAssignedMissionsTask(GMSUserGetMessagesResult gmsEvent) {
		this.gmsEvent = gmsEvent;
	}
	@Override
    protected Void doInBackground(Void... params) {
		try {

			JSONParser jsonParser = new JSONParser();
			
			JSONObject json = new JSONObject();
			json.put("UserId", GMSUser.getCurrentUser().getString("UserId"));
				// This task uses makeHttpRequest2, not the makeHttpRequest that the other tasks
				// here use. The body holds only the user id.
				json2 = jsonParser.makeHttpRequest2(GMSApplication.ServerURL + "/GetUsersCustomMission","POST", json);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
    @Override
	protected void onPostExecute(Void param) {
		// json2 stays null if a caught exception ended the background step.
		gmsEvent.getMessagesResult(json2);
	}
}
