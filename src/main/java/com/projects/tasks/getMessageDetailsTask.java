/*
 * Fetches the details of one incoming message for the signed-in user from
 * GetIncomingMessageDetailsNew on a background thread, sending the device language as well. The
 * parsed reply is delivered to a message-details listener on the UI thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class getMessageDetailsTask extends AsyncTask<Void, Void, Void>{
	private GMSUserGetMessageDetailsResult gmsEvent;
	private JSONObject json2; 
	private String  messageId;
	private boolean isInbox;
	public getMessageDetailsTask(String messageId, boolean isInbox,GMSUserGetMessageDetailsResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.messageId = messageId;
		this.isInbox = isInbox;
	}
	@Override
    protected Void doInBackground(Void... params) {
		try {

			JSONParser jsonParser = new JSONParser();
			
			JSONObject json = new JSONObject();
			
				json.put("MessageId", messageId);
				// The user id is read from the current user when the task runs.
				json.put("UserId", GMSUser.getCurrentUser().getString("UserId"));
				json.put("Language", Locale.getDefault().getLanguage());
					// json2 carries the reply to onPostExecute. It stays null if put or the
					// request threw a caught exception.
					json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/GetIncomingMessageDetailsNew","POST", json);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
    @Override
	protected void onPostExecute(Void param) {
		// The listener has to handle that null.
		gmsEvent.getMessageDetailsResult(json2);
	}
}
