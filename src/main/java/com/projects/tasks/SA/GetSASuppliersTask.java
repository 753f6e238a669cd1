/*
 * Posts the organization link and device language, with no user id, as JSON to the server's
 * GetSASuppliers endpoint in the background. The parsed reply is handed to the callback's
 * getMessagesResult on the UI thread, with the json2 field carrying it between the two steps.
 */
package com.projects.tasks.SA;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetMessagesResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSASuppliersTask extends AsyncTask<Void, Void, Void> {

	private GMSUserGetMessagesResult gmsEvent;
	private JSONObject json2;
	private String OrganizationLink;

	public GetSASuppliersTask(String orglink, GMSUserGetMessagesResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.OrganizationLink = orglink;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();
			JSONObject json = new JSONObject();
			json.put("OrganizationLink", OrganizationLink);
			json.put("Language", Locale.getDefault().getLanguage());
			// On an IOException or JSONException json2 is left null, and the callback still
			// receives it, so callers must handle a missing reply.
			json2 = jsonParser.makeHttpRequest2(GMSApplication.ServerURL
					+ "/GetSASuppliers", "POST", json);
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
