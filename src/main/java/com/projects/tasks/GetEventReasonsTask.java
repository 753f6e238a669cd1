/*
 * Loads event reasons for the signed-in user's organisation from GetEventReasonsNew. The reply
 * goes to a GMSUserGetMessageDetailsResult callback on the main thread; json2 is null if the post
 * fails.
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

public class GetEventReasonsTask extends AsyncTask<Void, Void, Void> {

	private GMSUserGetMessageDetailsResult gmsEvent;
	private JSONObject json2;

	public GetEventReasonsTask(GMSUserGetMessageDetailsResult gms) { 
		this.gmsEvent = gms;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();

			JSONObject json = new JSONObject();


			// A JSONException here is caught on the spot, so the request is still posted, only
			// without OrganizationLink; only an IOException from the post leaves json2 unset.
			try {
				json.put("OrganizationLink", GMSUser.getCurrentUser().getString("OrganizationLink"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/GetEventReasonsNew", "POST", json);

		} catch (IOException ex) {
			ex.printStackTrace();

		}

		return null;
	}

	@Override
	protected void onPostExecute(Void paramResult) {
		
		gmsEvent.getMessageDetailsResult(json2);
	}
}
