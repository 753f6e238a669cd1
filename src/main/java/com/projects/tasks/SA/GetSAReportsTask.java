/*
 * Posts the organization link, the current user's UserId and the device language as JSON to the
 * server's GetSAReports endpoint on a background thread. It then hands the parsed reply to the
 * callback's getMessagesResult on the UI thread. The json2 field carries that reply from
 * doInBackground to onPostExecute.
 */
package com.projects.tasks.SA;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessagesResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSAReportsTask extends AsyncTask<Void, Void, Void> {

	private GMSUserGetMessagesResult gmsEvent;
	private JSONObject json2;
	private String OrganizationLink;

	public GetSAReportsTask(String orglink, GMSUserGetMessagesResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.OrganizationLink = orglink;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();
			JSONObject json = new JSONObject();
			json.put("OrganizationLink", OrganizationLink);
			json.put("userId", GMSUser.getCurrentUser().getString("UserId"));
			json.put("Language", Locale.getDefault().getLanguage());
			// If building the body or the request throws, the exception is only printed and json2
			// stays null. onPostExecute still runs and passes that null to the callback.
			json2 = jsonParser.makeHttpRequest2(GMSApplication.ServerURL
					+ "/GetSAReports", "POST", json);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		gmsEvent.getMessagesResult(json2);
	}

}
