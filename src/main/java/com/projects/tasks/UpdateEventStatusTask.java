/*
 * Closes out an event on a background thread by sending the event id, a reason id and a free-text
 * description to UpdateEventStatus in one JSON POST. The parsed reply reaches a message-details
 * listener on the UI thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateEventStatusTask extends AsyncTask<Void, Void, Void>{
	private GMSUserGetMessageDetailsResult gmsEvent;
	private JSONObject json2; 
	int EventId , idReason;
	String Reason;

	public UpdateEventStatusTask(int EventId , int idReason, String Reason, GMSUserGetMessageDetailsResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.idReason = idReason;
		this.Reason = Reason;
		this.EventId = EventId;
	}
	@Override
    protected Void doInBackground(Void... params) {
		try {

			JSONParser jsonParser = new JSONParser();
			
			JSONObject json = new JSONObject();
			
				json.put("EventReasonId", idReason);
				json.put("CloseDescription",Reason);
			    json.put("EventId", EventId);
			    // CcUserId is always sent as 0, and no constructor argument feeds it.
			    json.put("CcUserId", 0);
			    
			    
				// json2 is the only handoff from this background step to onPostExecute. It stays
				// null when put or the request throws.
				json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/UpdateEventStatus","POST", json);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
    @Override
	protected void onPostExecute(Void param) {
		// The listener receives whatever makeHttpRequest returned, or null after a caught
		// exception.
		gmsEvent.getMessageDetailsResult(json2);
	}
}
