/*
 * Cancels a visitor invitation by posting its appointment id to CancelVisitorInvitation on a
 * background thread. The parsed reply goes to a message-details listener on the UI thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class cancelVisitorTask  extends AsyncTask<Void, Void, Void>{
	private GMSUserGetMessageDetailsResult gmsEvent;
	private JSONObject json2; 
	private String  AppointmentId;

	public cancelVisitorTask(String AppointmentId, GMSUserGetMessageDetailsResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.AppointmentId = AppointmentId;
	}
	@Override
    protected Void doInBackground(Void... params) {
		try {

			JSONParser jsonParser = new JSONParser();
			
			JSONObject json = new JSONObject();
			
				// AppointmentId is sent as the string it was given. A null id makes put drop the
				// key, so the body would be empty.
				json.put("AppointmentId", AppointmentId);
			
				json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/CancelVisitorInvitation","POST", json);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
    @Override
	protected void onPostExecute(Void param) {
		// Receives null when put or the request threw a caught exception.
		gmsEvent.getMessageDetailsResult(json2);
	}
}
