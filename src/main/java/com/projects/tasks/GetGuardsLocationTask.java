/*
 * Gets guard locations for an organisation. The link, a fixed ten-minute window and the device
 * language are posted to GetGuardsLocation through makeHttpRequest2. The reply, or null on
 * failure, goes to a GMSUserGetVisitorsResult callback through getVisitorsResult on the main
 * thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetVisitorsResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGuardsLocationTask extends AsyncTask<Void, Void, Void> {
	private GMSUserGetVisitorsResult gmsEvent;
	private JSONObject json2;
	private String OrganizationLink;

	public GetGuardsLocationTask(String orglink, GMSUserGetVisitorsResult gms) {
		this.gmsEvent = gms;
		this.OrganizationLink = orglink;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();

			JSONObject json = new JSONObject();

			json.put("OrganizationLink", OrganizationLink);
			// Always 10; the constructor offers no way to change the window.
			json.put("LastMinutes", 10);
			json.put("Language", Locale.getDefault().getLanguage());
			
			json2 = jsonParser.makeHttpRequest2(GMSApplication.ServerURL + "/GetGuardsLocation", "POST", json);
		} catch (IOException ex) {
			ex.printStackTrace();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void paramResult) {
		// Guard locations are delivered through the visitors callback interface; json2 may be
		// null.
		gmsEvent.getVisitorsResult(json2);
	}
}
