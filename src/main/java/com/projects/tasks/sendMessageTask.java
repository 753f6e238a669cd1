package com.projects.tasks;

import android.location.Location;
import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.activities.IncidentTabActivity;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserSendMessageResult;
import com.projects.octopusPro.tools.JSONParser;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a message from the current user: either a text message (with an optional uploaded image
 * symbol) to the control room, a group or a user, or a voice message that refers to an uploaded
 * recording. The callback always gets an object: the reply, or {resCode, reason} if the request
 * failed.
 */
public class sendMessageTask extends AsyncTask<Void, Void, Void> {

	private GMSUserSendMessageResult gmsEvent;
	private JSONObject json2;
	private boolean checkIncident;
	private Boolean IsChannel;
	private int status;
	private String msg;
	private int UserPredefinedMessageId;
	private String imageSymbol;
	private int groupId;
	private String audioSymbol;
	private Location loc;

	/**
	 * status is 0 for the control room, 1 for a group and 2 for a user; groupId is then a GroupId
	 * or a UserId. imageSymbol is "" or the "symbol" of an uploaded image.
	 */
	public sendMessageTask(boolean checkIncident, Boolean IsChannel, int status, String msg, int UserPredefinedMessageId,
			String imageSymbol, Location loc, int groupId, GMSUserSendMessageResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.checkIncident = checkIncident;
		this.IsChannel = IsChannel;
		this.status = status;
		this.msg = msg;
		this.UserPredefinedMessageId = UserPredefinedMessageId;
		this.imageSymbol = imageSymbol;
		this.loc = loc;
		this.groupId = groupId;
	}

	/**
	 * Voice message: audioSymbol is the "symbol" of the uploaded recording, whose upload already
	 * named the recipients.
	 */
	public sendMessageTask(String audioSymbol, Location loc, GMSUserSendMessageResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.audioSymbol = audioSymbol;
		this.loc = loc;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();

			JSONObject json = new JSONObject();
			json.put("UserId", GMSUser.getCurrentUser().getString("UserId"));
			json.put("Language", Locale.getDefault().getLanguage());
			if (loc != null) {
				json.put("latitude", Double.toString(loc.getLatitude()));
				json.put("longitude", Double.toString(loc.getLongitude()));
			} else {
				json.put("latitude", 0);
				json.put("longitude", 0);
			}

			if (audioSymbol != null) {
				json.put("AudioId", audioSymbol);
				json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/SendAudioMessage", "POST", json);
			} else {
				json.put("MessageText", msg);
				json.put("ImageRefernce", imageSymbol);
				json.put("Status", status);
				json.put("GroupId", groupId);
				json.put("IsChannel", IsChannel);
				json.put("UserPredefinedMessageId", UserPredefinedMessageId);
				// The event id comes from the static IncidentTabActivity.eventBase, as in
				// ReplyMessageTask.
				if (checkIncident) {
					json.put("EventId", IncidentTabActivity.eventBase.OrganizationEventId);
				}
				json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/SendMessage", "POST", json);
			}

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
	protected void onPostExecute(Void param) {
		gmsEvent.sendMessageResult(json2);
	}
}
