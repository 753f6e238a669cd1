/*
 * POSTs the current user's UserId and a message id to /ConfirmMessageArrivale off the UI thread.
 * It then passes the reply to the caller's getMessageDetailsResult on the UI thread. If the
 * request throws an IOException or JSONException, json2 stays null and the callback gets null.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmMessageArrivaleTask extends AsyncTask<Void, Void, Void> {

	private String MessageId;
	private GMSUserGetMessageDetailsResult gmsEvate;
	private JSONObject json2;

	public ConfirmMessageArrivaleTask(String MessageId,
			GMSUserGetMessageDetailsResult gmsEvate) {
		this.gmsEvate = gmsEvate;
		this.MessageId = MessageId;

	}

	@Override
	protected Void doInBackground(Void... params) {

		try {
			GMSUser user = GMSUser.getCurrentUser();

			JSONParser jsonParser = new JSONParser();
			JSONObject json = new JSONObject();
			// UserId is read from the current user when the task runs, not when it is constructed.
			json.put("UserId", user.getString("UserId"));
			json.put("MessageId", MessageId);

			String url = GMSApplication.ServerURL + "/ConfirmMessageArrivale";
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
		// The callback must accept a null argument, which it receives whenever doInBackground
		// caught an exception before json2 was set.
		gmsEvate.getMessageDetailsResult(json2);
	}
}
