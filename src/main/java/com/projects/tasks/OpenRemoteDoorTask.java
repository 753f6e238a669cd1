/*
 * Sends a request to open one remote door, identified by its id, to OpenRemoteDoor on a background
 * thread. The server's reply is reported to a GMSUserGetOpenRemoteDoorResult listener on the main
 * thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetOpenRemoteDoorResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenRemoteDoorTask extends AsyncTask<Void, Void, Void>{

	private GMSUserGetOpenRemoteDoorResult gmsEvent;
	private int remoteDoorId;
	private JSONObject json2;

	public OpenRemoteDoorTask(int remoteDoorId,
			GMSUserGetOpenRemoteDoorResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.remoteDoorId = remoteDoorId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();
			JSONObject json = new JSONObject();
			// The door id is the only field sent; no user id or language goes with it.
			json.put("RemoteDoorId", remoteDoorId);
			json2=jsonParser.makeHttpRequest(GMSApplication.ServerURL+"/OpenRemoteDoor","POST",json);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void param) {
		// A failed request reaches the listener as null, because json2 is assigned only when
		// makeHttpRequest returns.
		gmsEvent.getOpenRemoteDoorResult(json2);
	}
	
}
