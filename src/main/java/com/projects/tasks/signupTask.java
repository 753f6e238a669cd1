/*
 * Builds a sign-up request from the form values, adds device type "1" and the device's language,
 * and POSTs it to SignUp on a worker thread. The result reaches the callback on the UI thread.
 * json2 carries it from doInBackground to onPostExecute, which AsyncTask calls in that order.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserSignUpResult;
import com.projects.octopusPro.tools.JSONParser;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a request to join an organization as a new user. On success the caller reads
 * "RequestUserId" from the reply. The callback always gets an object: the reply, or
 * {resCode, reason} if the request failed.
 */
public class signupTask extends AsyncTask<Void, Void, Void> {

	private GMSUserSignUpResult gmsEvent;
	private JSONObject json2;
	/**
	 * Kept from the constructor until doInBackground runs; nothing here checks them for null or
	 * empty.
	 */
	private String email, password, orgLink, PNToken, firstName, lastName, tz, phone, deviceId;

	public signupTask(String email, String password, String orgLink, String PNToken, String firstName, String lastName,
			String tz, String phone, String deviceId, GMSUserSignUpResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.email = email;
		this.password = password;
		this.orgLink = orgLink;
		this.PNToken = PNToken;
		this.firstName = firstName;
		this.lastName = lastName;
		this.tz = tz;
		this.phone = phone;
		this.deviceId = deviceId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();

			JSONObject json = new JSONObject();
			json.put("OrganizationLink", orgLink);
			json.put("UserName", email);
			json.put("Password", password);
			json.put("FirstName", firstName);
			json.put("LastName", lastName);
			json.put("TZ", tz);
			// The key is spelt holderPphone, and AccountTest reads the phone back from the stored
			// request under this same key, so a rename must change both.
			json.put("holderPphone", phone);
			json.put("PNToken", PNToken);
			json.put("DeviceId", deviceId);
			json.put("DeviceType", "1");
			// The language is read when the task runs, not when it is built, e.g. "en" for an
			// English locale.
			json.put("Language", Locale.getDefault().getLanguage());
			json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/SignUp", "POST", json);

		} catch (Exception e) {
			e.printStackTrace();
			json2 = new JSONObject();
			try {
				// -1 sets a failure on the device apart from any server status, and reason gives
				// the exception text.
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
		gmsEvent.signUpResult(json2);
	}
}
