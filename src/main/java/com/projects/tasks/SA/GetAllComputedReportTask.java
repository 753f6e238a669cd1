/*
 * Asks the server's GetAllComputedReport endpoint for the computed reports of a given user and
 * organization, then gives the reply to a GMSUserGetMessagesResult callback. The user id and
 * organization link come from the constructor rather than from the current user. The request runs
 * in doInBackground, and onPostExecute passes on the stored result.
 */
package com.projects.tasks.SA;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetMessagesResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAllComputedReportTask extends AsyncTask<Void, Void, Void> {

    private GMSUserGetMessagesResult gmsEvent;
    private JSONObject json2;
    private String OrganizationLink;
    private String UserId;

    public GetAllComputedReportTask(String userid, String orglink, GMSUserGetMessagesResult event) {
        gmsEvent = event;
        OrganizationLink = orglink;
        UserId = userid;

    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jParser = new JSONParser();
            JSONObject json = new JSONObject();
            json.put("userId", UserId);
            json.put("OrganizationLink", OrganizationLink);
            // The list is requested sorted on DateCheck, and bDesc set to 1 asks for descending
            // order.
            json.put("SortField", "DateCheck");
            json.put("bDesc", 1);
            // The device's default locale supplies a language code such as "en" for the reply.
            json.put("Language", Locale.getDefault().getLanguage());
            // This task uses makeHttpRequest2, while the create and detail tasks in this package
            // use makeHttpRequest.
            json2 = jParser.makeHttpRequest2(GMSApplication.ServerURL + "/GetAllComputedReport", "POST", json);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // json2 is still null if an IOException or JSONException was caught.
        gmsEvent.getMessagesResult(json2);
    }


}
