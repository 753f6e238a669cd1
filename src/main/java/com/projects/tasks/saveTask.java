package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserSaveResult;
import com.projects.octopusPro.tools.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the current user's details, as the settings screen left them in userDetails. The flat
 * sms1..6, EmEmail1..6 and holderContactEmer1..2 fields also go as the EmergencySms,
 * EmergencyEmails and EmergencyPhones arrays that GetUserDetails returns. The callback always gets
 * an object: the reply, or {resCode, reason} if the request failed.
 */
public class saveTask extends AsyncTask<Void, Void, Void> {

	private static final String[] FIELDS = { "UserId", "FirstName", "LastName", "holderPphone", "holderPaddress", "holderWaddress",
			"BloodType", "Allergy", "Profession", "PhoneNumber", "holderContactEmer", "holderContactEmer1",
			"holderContactEmer2", "holderListOfPeels", "PinCode", "holderRemarks", "orgEmerPhone", "TZ",
			"FacebookAccount" };

	private GMSUserSaveResult gmsEvent;
	private JSONObject json2;

	public saveTask(GMSUserSaveResult gmsEvent) {
		this.gmsEvent = gmsEvent;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();
			JSONObject details = GMSUser.getCurrentUser().getUserDetails();

			JSONObject json = new JSONObject();
			// A field missing from userDetails is left out, since putting null removes the key.
			for (String key : FIELDS) {
				json.put(key, details.opt(key));
			}
			JSONArray sms = new JSONArray();
			JSONArray emails = new JSONArray();
			for (int i = 1; i <= 6; i++) {
				sms.put(details.optString("sms" + i));
				emails.put(details.optString("EmEmail" + i));
			}
			JSONArray phones = new JSONArray();
			for (int i = 1; i <= 2; i++) {
				phones.put(details.optString("holderContactEmer" + i));
			}
			json.put("EmergencySms", sms);
			json.put("EmergencyEmails", emails);
			json.put("EmergencyPhones", phones);

			json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/UpdateUserDetails", "POST", json);

		} catch (Exception e) {
			e.printStackTrace();
			json2 = new JSONObject();
			try {
				json2.put("resCode", -1);
				json2.put("reason", e.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		gmsEvent.saveResult(json2);
	}
}
