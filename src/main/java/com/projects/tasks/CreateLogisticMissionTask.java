/*
 * Asks the server to open a logistic mission for a facility and group, sending the current user's
 * id, a location and a description. The body is POSTed to /CreateLogisticMission off the UI
 * thread, and the parsed reply is handed to pushResult on the UI thread. If the request throws an
 * IOException or JSONException, json2 stays null and pushResult receives null.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserPushResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateLogisticMissionTask extends AsyncTask<Void, Void, Void> {

	private String FacilityId;
	private String groupid;
	private String desc;
	private String loc;

	private GMSUserPushResult gmsEvpu;

	private JSONObject json2;

	public CreateLogisticMissionTask(String FacilityId, String groupid,
			String desc, String loc, GMSUserPushResult gmsEvpu) {
		this.gmsEvpu = gmsEvpu;
		this.FacilityId = FacilityId;
		this.groupid = groupid;
		this.desc = desc;
		this.loc = loc;

	}

	@Override
	protected Void doInBackground(Void... params) {

		try {
			JSONParser jsonParser = new JSONParser();
			GMSUser user = GMSUser.getCurrentUser();
			JSONObject json = new JSONObject();
			json.put("UserId", user.getString("UserId"));
			json.put("GroupId", groupid);
			json.put("FacilityId", FacilityId);
			// Key names go out exactly as written, including IntervationLocation and
			// IntervationDescription, so changing their spelling changes the request.
			json.put("IntervationLocation", loc);
			json.put("IntervationDescription", desc);
			// Sends only the device locale's language code, for example "en" for an English
			// locale, not the full locale.
			json.put("Language", Locale.getDefault().getLanguage());

			String url = GMSApplication.ServerURL + "/CreateLogisticMission";
			json2 = jsonParser.makeHttpRequest(url, "POST", json);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs on the UI thread once doInBackground has finished, so json2 holds the reply or
		// null.
		gmsEvpu.pushResult(json2);
	}
}
