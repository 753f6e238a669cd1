/*
 * Sends the user id, assignment id and position to SetStartCustomMission on a worker thread, then
 * passes the result to the callback on the UI thread. doInBackground writes json2 and
 * onPostExecute reads it, and AsyncTask runs them in that order, so the field carries the result
 * between the two threads.
 */
package com.projects.tasks;

import android.location.Location;
import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserSignUpResult;
import com.projects.octopusPro.tools.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts an assigned mission, with the position. On success the caller reads "Res" from the reply.
 * The callback always gets an object: the reply, or {resCode, reason} if the request failed.
 */
public class setStartCustomMissionTask extends AsyncTask<Void, Void, Void> {

	private GMSUserSignUpResult gmsEvent;
	private JSONObject json2;
	private String userID, CustomAssignmentId;
	private Location loc;

	public setStartCustomMissionTask(String userid, String CustomAssignmentId, Location loc, GMSUserSignUpResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.userID = userid;
		this.CustomAssignmentId = CustomAssignmentId;
		this.loc = loc;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();

			JSONObject json = new JSONObject();
			json.put("UserId", userID);
			json.put("CustomAssignmentId", CustomAssignmentId);
			// A known position goes as decimal strings. With no location both values are the
			// number 0, so the JSON type differs between the two cases.
			if (loc != null) {
				json.put("latitude", Double.toString(loc.getLatitude()));
				json.put("longitude", Double.toString(loc.getLongitude()));
			} else {
				json.put("latitude", 0);
				json.put("longitude", 0);
			}
			json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/SetStartCustomMission", "POST", json);

		} catch (Exception e) {
			e.printStackTrace();
			// json2 is still unset when the request throws, so a fresh object holds the failure;
			// resCode -1 marks a failure on the device, and reason holds the exception's class and
			// message.
			json2 = new JSONObject();
			try {
				json2.put("resCode", -1);
				json2.put("reason", e.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		gmsEvent.signUpResult(json2);
	}
}
