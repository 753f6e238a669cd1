/*
 * POSTs a single EventId to /ConfirmTraineeEvent off the UI thread, with no user id in the body.
 * The reply goes to the same message-details callback used by the message confirmation task. json2
 * stays null when the request throws an IOException or JSONException.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmTraineeEventTask extends AsyncTask<Void, Void, Void> {

	private int eventId;
	private GMSUserGetMessageDetailsResult gmsEvate;
	private JSONObject json2;

	public ConfirmTraineeEventTask(int eventId,
			GMSUserGetMessageDetailsResult gmsEvate) {

		this.gmsEvate = gmsEvate;
		this.eventId = eventId;

	}

	@Override
	protected Void doInBackground(Void... params) {

		try {
			JSONParser jsonParser = new JSONParser();
			JSONObject json = new JSONObject();
			// The event id is sent as a JSON number, unlike the string ids the other tasks send.
			json.put("EventId", eventId);

			String url = GMSApplication.ServerURL + "/ConfirmTraineeEvent";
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
		gmsEvate.getMessageDetailsResult(json2);
	}
}
