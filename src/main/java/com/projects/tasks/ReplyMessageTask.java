/*
 * Posts a reply to a message, with an image reference and, for incidents, the current incident
 * event's id, to ReplyMessage on a background thread. The server's reply is passed to a
 * GMSUserGetMessageDetailsResult listener on the main thread. When checkIncident is true, the task
 * reads the static IncidentTabActivity.eventBase, so that must already be set before execution.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.activities.IncidentTabActivity;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyMessageTask extends AsyncTask<Void, Void, Void>{

	private GMSUserGetMessageDetailsResult gmsEvent;
	private JSONObject json2;
	private String messageText;
	Boolean checkIncident;
	private String messageId;
	String selImage;
	
	public ReplyMessageTask(Boolean checkIncident,String messageId,String messageText,String selImage,
			GMSUserGetMessageDetailsResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.messageId=messageId;
		this.messageText=messageText;
		this.checkIncident=checkIncident;
		this.selImage = selImage;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();
			JSONObject json = new JSONObject();
			json.put("ImageRefernce",selImage);
			// messageId must hold a decimal integer: "42" is sent as the number 42. A non-numeric
			// string makes Integer.valueOf throw NumberFormatException, which the catch blocks
			// below do not cover.
			json.put("MessageId",Integer.valueOf(messageId));
			json.put("MessageText", messageText);
			json.put("UserId", GMSUser.getCurrentUser().getString("UserId"));
			// checkIncident is a Boolean unboxed here, so it must not be null.
			if(checkIncident){
				json.put("EventId", IncidentTabActivity.eventBase.OrganizationEventId);
			}
			
			json.put("UserId", GMSUser.getCurrentUser().getString("UserId"));
			json2=jsonParser.makeHttpRequest(GMSApplication.ServerURL+"/ReplyMessage","POST",json);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void param) {
		// Runs on the main thread after the request. json2 is null if one of the caught exceptions
		// fired first.
		gmsEvent.getMessageDetailsResult(json2);
	}
	
}
