/*
 * Asks the server to perform a remote dial. The dial id and the current user's UserId are posted
 * to DialOrganizationRemoteDial in the background, and the JSON reply, or null on failure, goes to
 * a GMSUserGetMessageDetailsResult callback on the main thread.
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

public class DialOrganizationRemoteDialTask extends AsyncTask<Void, Void, Void> {

	private GMSUserGetMessageDetailsResult gmsEvent;
	private JSONObject json2;
	private int dialid;

	public DialOrganizationRemoteDialTask(int dialid, GMSUserGetMessageDetailsResult gms) { 
		this.gmsEvent = gms;
		this.dialid = dialid;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();

			JSONObject json = new JSONObject();

			json.put("RemoteDialId", dialid);
			// Read when the task runs, so it sends whoever is signed in at that moment. A
			// JSONException here skips the request and leaves json2 null.
			json.put("UserId", GMSUser.getCurrentUser().getString("UserId"));

			json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/DialOrganizationRemoteDial", "POST", json);


		} catch (IOException ex) {
			ex.printStackTrace();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void paramResult) {
		gmsEvent.getMessageDetailsResult(json2);
	}
}
