/*
 * Asks the server for the edifications of a given organization and passes the JSON reply to a
 * GMSUserGetMessagesResult listener. Unlike tasks that read the organization from the logged-in
 * user, this one takes OrganizationLink from its caller and sends it with the device language.
 * onPostExecute forwards json2 on the UI thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetMessagesResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class getOrganizationEdificationsTask extends AsyncTask<Void, Void, Void> {
	
	private GMSUserGetMessagesResult gmsEvent;
	private JSONObject json2;
	private String OrganizationLink;
	
	public getOrganizationEdificationsTask(String OrganizationLink,GMSUserGetMessagesResult gmsEvent)
	{
		this.gmsEvent=gmsEvent;
		this.OrganizationLink=OrganizationLink;
	}
	
    @Override
    protected Void doInBackground(Void... params) {
        try {
        	 JSONParser jsonParser = new JSONParser();
             JSONObject json=new JSONObject();

             json.put("OrganizationLink", OrganizationLink);    
             json.put("Language",  Locale.getDefault().getLanguage());
             json2 = jsonParser.makeHttpRequest2(GMSApplication.ServerURL + "/GetOrganizationEdifications", "POST",json);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    @Override
    protected void onPostExecute(Void result) {
    	// json2 is null here if building or posting the request threw, and the listener gets that
    	// null.
    	gmsEvent.getMessagesResult(json2);
    }

}
