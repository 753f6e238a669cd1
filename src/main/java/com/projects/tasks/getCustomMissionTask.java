/*
 * Fetches one custom mission by id for the signed-in user from GetCustomMission on a background
 * thread. The parsed reply is delivered to a message-details listener on the UI thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class getCustomMissionTask  extends AsyncTask<Void, Void, Void>{
	private GMSUserGetMessageDetailsResult gmsEvent;
	private JSONObject json2; 
	private String  CustomMissionId;

	public getCustomMissionTask(String CustomMissionId, GMSUserGetMessageDetailsResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.CustomMissionId = CustomMissionId;
	}
	@Override
    protected Void doInBackground(Void... params) {
		try {

			JSONParser jsonParser = new JSONParser();
			
			JSONObject json = new JSONObject();
			
				json.put("CustomMissionId", CustomMissionId);
				// The user id is read when the task runs, not when it is built.
				json.put("UserId",  GMSUser.getCurrentUser().getString("UserId"));
			
				// If either put or the request throws a caught exception, json2 stays null.
				json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/GetCustomMission","POST", json);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
    @Override
	protected void onPostExecute(Void param) {
		// In that case null reaches the listener.
		gmsEvent.getMessageDetailsResult(json2);
	}

}
