/*
 * Loads control subjects for one site. The organisation link, site id, an empty DateShow and the
 * device language are posted to GetCC_ControlSubjects in the background. The reply, or null on
 * failure, goes to a GMSUserGetMessagesResult callback on the main thread.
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

public class GetCC_ControlSubjectsTask extends AsyncTask<Void, Void, Void> {

	private GMSUserGetMessagesResult gmsEvent;
	private JSONObject json2;
	private String OrganizationLink;
	private int SiteId;

	public GetCC_ControlSubjectsTask(String OrganizationLink,int SiteId, GMSUserGetMessagesResult gms) { 
		this.gmsEvent = gms;
		this.OrganizationLink=OrganizationLink;
		this.SiteId=SiteId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();

			JSONObject json = new JSONObject();

			json.put("OrganizationLink", OrganizationLink);
			json.put("SiteId", SiteId);
			json.put("DateShow", "");
			json.put("Language", Locale.getDefault().getLanguage());
			// Uses JSONParser.makeHttpRequest2 instead of makeHttpRequest, as
			// GetGuardsLocationTask does; json2 stays null if it throws.
			json2 = jsonParser.makeHttpRequest2(GMSApplication.ServerURL + "/GetCC_ControlSubjects", "POST", json);


		} catch (IOException ex) {
			ex.printStackTrace();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void paramResult) {
		gmsEvent.getMessagesResult(json2);
	}
}
