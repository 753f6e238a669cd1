/*
 * Requests one organization event with its tracks on a background thread and returns the reply
 * through a GMSUserGetMessageDetailsResult listener on the main thread. Other tasks take the
 * organization link as an argument, but this one reads it from the current user while the request
 * is being built.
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

public class GetOrganizationEventTask extends AsyncTask<Void, Void, Void>{

	private GMSUserGetMessageDetailsResult gmsEvent;
	int orgEventId;
	private JSONObject json2;

	public GetOrganizationEventTask(int orgEventId,
			GMSUserGetMessageDetailsResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.orgEventId=orgEventId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();
			JSONObject json = new JSONObject();
			// Read from the current user at send time, so a change of user between construction
			// and execution changes the request.
			String orgID=GMSUser.getCurrentUser().getString("OrganizationLink");
			json.put("OrganizationLink", orgID);
			json.put("OrganizationEventId", orgEventId);
			// Both flags are literals: tracks are always requested and WithSadap is always false.
			json.put("WithTracks",true);
			json.put("WithSadap", false);
			json2=jsonParser.makeHttpRequest(GMSApplication.ServerURL+"/GetOrganizationEvent","POST",json);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void param) {
		// Receives null when doInBackground caught an exception before json2 was assigned.
		gmsEvent.getMessageDetailsResult(json2);
	}
	
}
