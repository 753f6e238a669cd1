/*
 * Fetches an organization's scan point routes by posting its link and the device language to
 * GetScanPointRoutes on a worker thread. The reply then goes to a GMSUserGetMessagesResult
 * listener on the main thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetMessagesResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetScanPointRoutesTask extends AsyncTask<Void, Void, Void>{

	private GMSUserGetMessagesResult gmsEvent;
	/**
	 * Result shared between the two AsyncTask phases. It is null if the request never completed.
	 */
	private JSONObject json2;
	private String OrganizationLink;

	public GetScanPointRoutesTask(String OrganizationLink,
			GMSUserGetMessagesResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.OrganizationLink=OrganizationLink;
		
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();
			JSONObject json = new JSONObject();
			json.put("OrganizationLink", OrganizationLink);
            json.put("Language", Locale.getDefault().getLanguage());
			// Each execution sends one POST. An AsyncTask instance can be executed only once, so a
			// retry needs a new task.
			json2=jsonParser.makeHttpRequest2(GMSApplication.ServerURL+"/GetScanPointRoutes","POST",json);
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
