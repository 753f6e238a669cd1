/*
 * Requests the operational order list for the current user's organization and passes the JSON
 * reply to a GMSUserGetMessagesResult listener. doInBackground builds the body from the logged-in
 * user's OrganizationLink and the device language, posts it, and stores the reply in json2.
 * onPostExecute forwards json2 on the UI thread.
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

public class getOrderOperationalListTask extends AsyncTask<Void, Void, Void> {

    private GMSUserGetMessagesResult gmsEvent;
    private JSONObject json2;

    public getOrderOperationalListTask(GMSUserGetMessagesResult gmsEvent) {
        this.gmsEvent = gmsEvent;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jsonParser = new JSONParser();
            JSONObject json = new JSONObject();

            String orgID = GMSUser.getCurrentUser().getString("OrganizationLink");
            json.put("OrganizationLink", orgID);
            json.put("Language", Locale.getDefault().getLanguage());

            json2 = jsonParser.makeHttpRequest2(GMSApplication.ServerURL + "/GetOrderOperationalList", "POST", json);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // json2 is still null here when either exception was caught, so the listener must handle a
        // null result.
        gmsEvent.getMessagesResult(json2);
    }
}
