/*
 * Fetches EJC users for an organisation. The current user's id and the given organisation link are
 * posted to GetEJCUsers in the background, and the reply, or null on failure, goes to a
 * GMSUserGetMessagesResult callback on the main thread.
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

public class GetEJCUsersTask extends AsyncTask<Void, Void, Void> {

	private String messageText;
	private GMSUserGetMessagesResult gmsEvent;
	private JSONObject json2;
	private String messageId;

	Boolean checkIncident;
	private String OrganizationLink;

	public GetEJCUsersTask(String orgLink,GMSUserGetMessagesResult gms) { 
		this.gmsEvent = gms;
		this.OrganizationLink=orgLink;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();

			JSONObject json = new JSONObject();
			GMSUser user = GMSUser.getCurrentUser();

			// The user id is sent twice, under "userId" and under "UserId", both read from the
			// signed-in user when the task runs.
			json.put("userId", user.getString("UserId"));
			json.put("UserId", user.getString("UserId"));
			json.put("OrganizationLink", OrganizationLink);

			json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/GetEJCUsers", "POST", json);


		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void paramResult) {
		// json2 may be null here if reading the user or posting threw.
		gmsEvent.getMessagesResult(json2);
	}
}
