/*
 * Fetches the preset report categories for the current user's organization. doInBackground builds
 * a one-field body from the user's OrganizationLink and posts it through makeHttpRequest2 to
 * GetPresetReportCategories. onPostExecute then passes the parsed reply to the messages-result
 * listener on the UI thread.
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

public class getQueriesTask extends AsyncTask<Void, Void, Void> {

    private GMSUserGetMessagesResult gmsEvent;
    private JSONObject json2;

    public getQueriesTask(GMSUserGetMessagesResult gmsEvent) {
        this.gmsEvent =  gmsEvent;

    }

    @Override

    protected  Void doInBackground(Void... params) {
        try {

            JSONParser jsonParser = new JSONParser();

//make an HTTP call


            GMSUser user =  GMSUser.getCurrentUser();


            JSONObject json = new JSONObject();
            // The body holds no user id, so every user of one organization sends an identical
            // request.
            json.put("OrganizationLink", user.getString("OrganizationLink"));

            json2 = jsonParser.makeHttpRequest2(GMSApplication.ServerURL+"/GetPresetReportCategories", "POST", json);

        }
        catch (IOException e) {
            e.printStackTrace();

        }
        catch (JSONException e) {
            e.printStackTrace();

        }
        return null;
    }

    @Override

    protected  void onPostExecute(Void v) {
        gmsEvent.getMessagesResult(json2);

    }
}
