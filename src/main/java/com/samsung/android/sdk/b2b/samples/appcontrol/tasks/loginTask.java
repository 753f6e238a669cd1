package com.samsung.android.sdk.b2b.samples.appcontrol.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.tools.JSONParser;
import com.samsung.android.sdk.b2b.samples.appcontrol.utils.RequestResult;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this device (push token and "manufacturer model" name) for the current user with the
 * organisation server, so device-control pushes can reach it. The reply goes to the callback,
 * null on failure.
 */
public class loginTask extends AsyncTask<Void, Void, Void> {

	private RequestResult requestResult;
	private JSONObject json2;
	private String regId;
	private String deviceName;

	public loginTask(String regId, String deviceName, RequestResult requestResult) {
		this.regId = regId;
		this.deviceName = deviceName;
		this.requestResult = requestResult;
	}

	@Override
	protected Void doInBackground(Void... params) {
		String userId = GMSUser.getCurrentUser().getString("UserId");
		// Before the first login there is no user and no server address to register with.
		if (userId == null)
			return null;
		try {
			JSONParser jParser = new JSONParser();
			JSONObject json = new JSONObject();
			json.put("UserId", userId);
			json.put("PNToken", regId);
			json.put("DeviceName", deviceName);
			json.put("DeviceType", "1");
			json.put("Language", Locale.getDefault().getLanguage());
			json2 = jParser.makeHttpRequest(GMSApplication.ServerURL + "/RegisterDevice", "POST", json);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		requestResult.RequestResult(json2);
	}
}
