/*
 * Fetches an organization's users by posting only its link to GetUsers on a worker thread. The
 * reply is then delivered to a GMSUserGetMessagesResult listener on the main thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetMessagesResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUsersTask extends AsyncTask<Void, Void, Void>{

	private GMSUserGetMessagesResult gmsEvent;
	/**
	 * Reply stored for onPostExecute. It is left null if building the body or the request throws.
	 */
	private JSONObject json2;
	private String OrganizationLink;

	private String messageText;
	Boolean checkIncident;
	private String messageId;
	
	public GetUsersTask(String OrganizationLink,
			GMSUserGetMessagesResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.OrganizationLink=OrganizationLink;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();
			JSONObject json = new JSONObject();
			// Unlike most sibling tasks, this one sends no Language field, only OrganizationLink.
			json.put("OrganizationLink", OrganizationLink);
			json2=jsonParser.makeHttpRequest(GMSApplication.ServerURL+"/GetUsers","POST",json);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void param) {
		gmsEvent.getMessagesResult(json2);
	}
	
}
