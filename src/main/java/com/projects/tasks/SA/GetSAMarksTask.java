/*
 * Requests SA marks from GetSAMarks for the current user and device language, and gives the reply
 * to a GMSUserGetMessagesResult callback. The request is keyed by the id passed as reportId. The
 * constructor stores its arguments, doInBackground builds and sends the request, and onPostExecute
 * passes the stored reply on.
 */
package com.projects.tasks.SA;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessagesResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSAMarksTask extends AsyncTask<Void, Void, Void> {

    private GMSUserGetMessagesResult gmsEvent;
    private JSONObject json2;
    private String OrganizationLink;
    private String reportId;

    public GetSAMarksTask(String orglink, String reportId, GMSUserGetMessagesResult event) {
        gmsEvent = event;
        OrganizationLink = orglink;
        this.reportId = reportId;

    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jParser = new JSONParser();
            JSONObject json = new JSONObject();
            // The id given to the constructor as reportId is sent to the server under the key
            // questionCategoryId.
            json.put("questionCategoryId", reportId);
            json.put("userId", GMSUser.getCurrentUser().getString("UserId"));
            json.put("Language", Locale.getDefault().getLanguage());
            // Like the other list requests, this one uses makeHttpRequest2.
            json2 = jParser.makeHttpRequest2(GMSApplication.ServerURL + "/GetSAMarks", "POST", json);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // json2 stays null if an IOException or JSONException was caught.
        gmsEvent.getMessagesResult(json2);
    }

}
