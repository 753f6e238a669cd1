/*
 * Requests the remote door list of an organization and passes the JSON reply to a
 * GMSUserGetRemoteDoorResult listener. The body holds only the OrganizationLink given to the
 * constructor. doInBackground posts it to GetRemoteDoorList, and onPostExecute forwards json2 on
 * the UI thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetRemoteDoorResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class getOrganizationRemoteDoorTask extends AsyncTask<Void, Void, Void> {

	private GMSUserGetRemoteDoorResult gmsEvent;
	private JSONObject json2;
	private String orgLink;
	
	public getOrganizationRemoteDoorTask(String orgLink,
			GMSUserGetRemoteDoorResult gmsEvent)
	{
		this.gmsEvent=gmsEvent;
		this.orgLink=orgLink;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();
			JSONObject json=new JSONObject();
			json.put("OrganizationLink", orgLink);
			
			json2 = jsonParser.makeHttpRequest2(GMSApplication.ServerURL + "/GetRemoteDoorList", "POST",json);  
	    } catch (IOException e) {
	        e.printStackTrace();
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	    return null;
	}
	
	@Override
    protected void onPostExecute(Void result) {
    	// A failed request leaves json2 null, and that null is what the listener receives.
    	gmsEvent.getRemoteDoorResult(json2);
    }

}
