/*
 * Fetches the log of one organization event by posting its id and the device language to
 * GetOrganizationEventLog on a background thread. The parsed reply then goes to a
 * GMSUserGetMessageDetailsResult listener on the main thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrganizationEventLogTask extends AsyncTask<Void, Void, Void>{

	private GMSUserGetMessageDetailsResult gmsEvent;
	private int organizationEventId;
	/**
	 * Holds the reply between doInBackground and onPostExecute. The listener gets null if building
	 * the body or the request throws.
	 */
	private JSONObject json2;

	public GetOrganizationEventLogTask(int organizationEventId,
			GMSUserGetMessageDetailsResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.organizationEventId = organizationEventId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();
			JSONObject json = new JSONObject();
			// Sent as a JSON number, not a string, because put is given an int.
			json.put("OrganizationEventId", organizationEventId);
            json.put("Language",Locale.getDefault().getLanguage());
			json2=jsonParser.makeHttpRequest2(GMSApplication.ServerURL+"/GetOrganizationEventLog","POST",json);		 
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void param) {
		gmsEvent.getMessageDetailsResult(json2);
	}
	
}
