/*
 * Looks up one appointment by id for the signed-in user at GetAppointmentDetailsById on a
 * background thread. The parsed reply is passed to a QR-visitor listener on the UI thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetQRVisitorResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class getAppointmentDetailsByIdTask extends AsyncTask<Void, Void, Void>{
	private GMSUserGetQRVisitorResult gmsEvent;
	private JSONObject json2; 
	private String  AppointmentId;

	public getAppointmentDetailsByIdTask(String AppointmentId, GMSUserGetQRVisitorResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.AppointmentId = AppointmentId;
	}
	@Override
    protected Void doInBackground(Void... params) {
		try {

			JSONParser jsonParser = new JSONParser();
			GMSUser user = GMSUser.getCurrentUser();
			
			JSONObject json = new JSONObject();
			
				json.put("AppointmentId", AppointmentId);
				// The user id is read from the current user at run time, not when the task is
				// built.
				json.put("UserId", user.getString("UserId"));
				// The body is sent once, holding both keys. Any exception thrown while filling it
				// skips the request.
				json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/GetAppointmentDetailsById","POST", json);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
    @Override
	protected void onPostExecute(Void param) {
		// Gets null when a caught exception stopped the request.
		gmsEvent.getQRVisitorResult(json2);
	}

}
