/*
 * Looks up an API address for an organisation link. The link and the device language are posted to
 * a fixed address in the background, and the reply goes to a GMSUserEnabledResult callback on the
 * main thread, with null if the call failed.
 */
package com.projects.tasks;

import com.projects.octopusPro.GMSApplication;
import android.os.AsyncTask;

import com.projects.octopusPro.events.GMSUserEnabledResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetApiUrlTask extends AsyncTask<Void, Void, Void> {

	private GMSUserEnabledResult gmsEvent;
	private JSONObject json2;
	private String OrganizationLink;
	
	public GetApiUrlTask(String OrganizationLink,GMSUserEnabledResult gms) { 
		this.gmsEvent = gms;
		this.OrganizationLink=OrganizationLink;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();

			JSONObject json = new JSONObject();
		
			json.put("OrganizationLink", OrganizationLink);
			json.put("Language", Locale.getDefault().getLanguage());
			
			
			// Targets a fixed address passed through GMSApplication.fixedServer, not ServerURL, so
			// this request does not read ServerURL at all.
			json2 = jsonParser.makeHttpRequest(GMSApplication.fixedServer("https://www.api-server.example/MobileGuard.svc/GetApiUrl"), "POST", json);


		} catch (IOException ex) {
			ex.printStackTrace();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void paramResult) {
		gmsEvent.userEnabledResult(json2);
	}
}
