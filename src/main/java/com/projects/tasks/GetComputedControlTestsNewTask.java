/*
 * Requests the computed control tests for one subject at one site. It posts the organisation link,
 * site id, subject id, a descending flag, an empty DateShow and SortField and the device language
 * to GetComputedControlTestsNew. The reply goes to a GMSUserGetLoginResult callback through
 * loginResult on the main thread. The reply is kept in json2 between the background and
 * main-thread steps and is null if the request failed.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserLoginResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetComputedControlTestsNewTask extends AsyncTask<Void, Void, Void> {

	private GMSUserLoginResult gmsEvent;
	private JSONObject json2;
	private String OrganizationLink;
	private int SiteId;
	private int SubjectId;

	public GetComputedControlTestsNewTask(String OrganizationLink,int SiteId,int SubjectId, GMSUserLoginResult gms) { 
		this.gmsEvent = gms;
		this.OrganizationLink=OrganizationLink;
		this.SiteId=SiteId;
		this.SubjectId=SubjectId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();

			JSONObject json = new JSONObject();

			json.put("OrganizationLink", OrganizationLink);
			json.put("SiteId", SiteId);
			json.put("SubjectId", SubjectId);
			// bDesc is always true, so only descending order is requested.
			json.put("bDesc", true);
			json.put("DateShow", "");
			json.put("SortField", "");
			json.put("Language", Locale.getDefault().getLanguage());
			

			String sccUrl = GMSApplication.ServerURL;
			
			sccUrl = sccUrl.substring(0, sccUrl.length()-15);
		
			sccUrl+= "/scc.svc";
			
			// Posts under ServerURL; json2 stays null if this throws.
			json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/GetComputedControlTestsNew", "POST", json);


		} catch (IOException ex) {
			ex.printStackTrace();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void paramResult) {
		gmsEvent.loginResult(json2);
	}
}
