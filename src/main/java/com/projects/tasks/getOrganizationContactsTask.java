/*
 * Fetches one page of the current organization's contacts and passes the JSON reply to a
 * GMSUserGetMessagesResult listener. Paging is set by the startIndex and nRecords given to the
 * constructor. The user id and OrganizationLink are read from the logged-in user when the
 * background work runs. onPostExecute then forwards json2 on the UI thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessagesResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class getOrganizationContactsTask  extends AsyncTask<Void, Void, Void> {
	
	private GMSUserGetMessagesResult gmsEvent;
	private int startIndex;
	private int nRecords;
	private JSONObject json2;
	
	public getOrganizationContactsTask(int startIndex,int nRecords,GMSUserGetMessagesResult gmsEvent)
	{
		this.gmsEvent=gmsEvent;
		this.startIndex=startIndex;	
		this.nRecords=nRecords;
	}
	
    @Override
    protected Void doInBackground(Void... params) {
        try {
        	 JSONParser jsonParser = new JSONParser();
             JSONObject json=new JSONObject();

             String orgID = GMSUser.getCurrentUser().getString("OrganizationLink");
             json.put("UserId", GMSUser.getCurrentUser().getString("UserId"));
             json.put("OrganizationLink", orgID);  
             // StartIndex and NoOfRecords go to the server unchanged; no range check is made, so
             // zero or negative values reach the endpoint as given.
             json.put("StartIndex",startIndex);
             json.put("NoOfRecords",nRecords);   
             json2 = jsonParser.makeHttpRequest2(GMSApplication.ServerURL + "/GetOrganizationContacts", "POST",json);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    @Override
    protected void onPostExecute(Void result) {
    	gmsEvent.getMessagesResult(json2);
    }

}
