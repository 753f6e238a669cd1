/*
 * Retrieves the groups of an organization for the logged-in user and passes the JSON reply to a
 * GMSUserGetMessagesResult listener. The organization comes from the constructor, while the user
 * id is read from the current user during doInBackground. The reply is stored in json2 and
 * forwarded by onPostExecute on the UI thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessagesResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class getOrganizationGroupsTask  extends AsyncTask<Void, Void, Void> {
	
	private GMSUserGetMessagesResult gmsEvent;
	private JSONObject json2;
	private String OrganizationLink;
	
	public getOrganizationGroupsTask(String OrganizationLink,GMSUserGetMessagesResult gmsEvent)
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

             // JSON keys are case-sensitive, so userId and UserId are two separate entries and the
             // same id is sent under both names.
             json.put("userId", GMSUser.getCurrentUser().getString("UserId"));
             json.put("UserId", GMSUser.getCurrentUser().getString("UserId"));
             json.put("Language",  Locale.getDefault().getLanguage());
             json2 = jsonParser.makeHttpRequest2(GMSApplication.ServerURL + "/GetOrganizationGroups", "POST",json);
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
