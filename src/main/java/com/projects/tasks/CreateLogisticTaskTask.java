/*
 * Uses the same /CreateLogisticMission endpoint as the mission task but names the facility by a
 * scanned token instead of an id. The body also has no location. It is POSTed off the UI thread
 * and the reply, or null after an IOException or JSONException, goes to pushResult on the UI
 * thread.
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

public class CreateLogisticTaskTask extends AsyncTask<Void, Void, Void> {

	private String groupid;
	private String desc;

	private GMSUserPushResult gmsEvpu;
	private String logisticFacility;

	private JSONObject json2;

	public CreateLogisticTaskTask(String groupid, String desc,
			String logisticFacility, GMSUserPushResult gmsEvpu) {
		this.gmsEvpu = gmsEvpu;
		this.groupid = groupid;
		this.desc = desc;
		this.logisticFacility = logisticFacility;

	}

	@Override
	protected Void doInBackground(Void... params) {

		try {
			JSONParser jsonParser = new JSONParser();
			GMSUser user = GMSUser.getCurrentUser();
			JSONObject json = new JSONObject();
			json.put("UserId", user.getString("UserId"));
			json.put("GroupId", groupid);
			json.put("IntervationDescription", desc);
			// LogisticFacilityId is always the string "0"; the facility is named only through
			// LogisticFacilityScanToken.
			json.put("LogisticFacilityId", "0");
			json.put("LogisticFacilityScanToken", logisticFacility);
			// Sends the device locale's language code, as the mission task does.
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
		// pushResult may receive null if building or sending the body threw.
		gmsEvpu.pushResult(json2);
	}
}
