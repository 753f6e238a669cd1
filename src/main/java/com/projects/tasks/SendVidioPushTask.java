/*
 * Posts an organization link, a numeric user id taken from the constructor rather than from the
 * current user, and the device language to the SendPushLiveVideo endpoint. The reply goes to a
 * GMSUserCreateUpdateVisitorResult callback from onPostExecute. json2 is null if a caught
 * exception skipped the request.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserCreateUpdateVisitorResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SendVidioPushTask extends AsyncTask<Void, Void, Void> {
    private JSONObject json2;
    private GMSUserCreateUpdateVisitorResult gmsEvent;
    private String Link;
    private String UserName;
    private int UserId;

    public SendVidioPushTask(
            String Link, String UserName, int UserId, GMSUserCreateUpdateVisitorResult gmsEvent) {
        this.gmsEvent = gmsEvent;
        this.Link = Link;
        this.UserId = UserId;
        this.UserName = UserName;

    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jsonParser = new JSONParser();
            JSONObject json = new JSONObject();
            json.put("Language", Locale.getDefault().getLanguage());
            json.put("OrganizationLink", Link);
            // UserId is the int passed in, so it goes as a JSON number, unlike the string id other
            // tasks read from GMSUser.
            json.put("UserId", UserId);

            json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL
                    + "/SendPushLiveVideo", "POST", json);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void file_url) {
        gmsEvent.createUpdateVisitorResult(json2);
    }
}
