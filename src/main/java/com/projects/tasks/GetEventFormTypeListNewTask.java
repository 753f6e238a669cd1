/*
 * Loads the event form type list for the signed-in user's organisation. The OrganizationLink is
 * read from GMSUser at run time and posted to GetEventFormTypeListNew. The reply, or null on
 * failure, goes to a GMSUserGetMessageDetailsResult callback on the main thread.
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

public class GetEventFormTypeListNewTask extends AsyncTask<Void, Void, Void> {

	private GMSUserGetMessageDetailsResult gmsEvent;
	private JSONObject json2;

	public GetEventFormTypeListNewTask(GMSUserGetMessageDetailsResult gms) { 
		this.gmsEvent = gms;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();

			JSONObject json = new JSONObject();
			GMSUser user = GMSUser.getCurrentUser();
			// Taken from the current user rather than the constructor, so the only input the task
			// takes is the callback.
			String orgID = user.getString("OrganizationLink");

			json.put("OrganizationLink", orgID);		

			json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/GetEventFormTypeListNew", "POST", json);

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
