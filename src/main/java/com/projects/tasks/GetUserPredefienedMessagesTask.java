/*
 * Loads an organization's predefined messages by posting its link and the device language to
 * GetUserPredefienedMessages in the background. The reply then goes to a GMSUserGetMessagesResult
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

public class GetUserPredefienedMessagesTask extends AsyncTask<Void, Void, Void>{

	private GMSUserGetMessagesResult gmsEvent;
	/**
	 * Set by doInBackground and handed on by onPostExecute. It is null if a caught exception
	 * interrupted the request.
	 */
	private JSONObject json2;
	private String OrganizationLink;

	private int MsgType;
	private int nRecords;
	private int startIndex;

	private String userID;
	boolean checkIncident;

	
	public GetUserPredefienedMessagesTask(String OrganizationLink,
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
            // Only the language code is sent, for example "de" when the default locale is German.
            json.put("Language", Locale.getDefault().getLanguage());

			json2=jsonParser.makeHttpRequest2(GMSApplication.ServerURL+"/GetUserPredefienedMessages","POST",json);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void param) {
		// Called on the main thread once doInBackground returns, whether or not the request
		// succeeded.
		gmsEvent.getMessagesResult(json2);
	}
	
}
