package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserSignUpResult;
import com.projects.octopusPro.tools.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the entrance or exit of another guard, whose id came from scanning the guard's card. The
 * callback always gets an object: the reply, or {resCode, reason} if the request failed.
 */
public class setShift2Task extends AsyncTask<Void, Void, Void> {

	private GMSUserSignUpResult gmsEvent;
	private JSONObject json2;
	private String userID;
	private boolean isEntrance;

	public setShift2Task(String userid, boolean isEntrance, GMSUserSignUpResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.userID = userid;
		this.isEntrance = isEntrance;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();

			JSONObject json = new JSONObject();
			json.put("UserId", userID);
			json.put("IsEntrance", isEntrance);
			json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/SetShift2", "POST", json);

		} catch (Exception e) {
			e.printStackTrace();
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
