/*
 * Posts a new PIN code for the signed-in user to UpdateUserPinCode on a background thread and
 * hands the parsed reply to a push-result listener on the UI thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserPushResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserPinCodeTask extends AsyncTask<Void, Void, Void>{
	private GMSUserPushResult gmsEvent;
	private JSONObject json2; 
	private String  PinCode;

	public UpdateUserPinCodeTask(String PinCode, GMSUserPushResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.PinCode = PinCode;
	}
	@Override
    protected Void doInBackground(Void... params) {
		try {

			JSONParser jsonParser = new JSONParser();
			// The user is looked up when the task runs, not when it is built, so the id sent
			// belongs to whoever is signed in at that moment.
			GMSUser user = GMSUser.getCurrentUser();
			
			JSONObject json = new JSONObject();
			
				json.put("UserId", user.getString("UserId"));
				json.put("PinCode",PinCode);
				// On a caught IOException or JSONException, json2 is left null and onPostExecute
				// forwards null.
				json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/UpdateUserPinCode","POST", json);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
    @Override
	protected void onPostExecute(Void param) {
		gmsEvent.pushResult(json2);
	}
}
