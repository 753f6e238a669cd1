/*
 * Fetches one report by its id from the server's GetReport2 endpoint for the current user and
 * device language. The reply goes to a GMSUserGetMessageDetailsResult callback. The constructor
 * stores the id and callback, doInBackground builds and sends the request, and onPostExecute
 * passes the stored reply on.
 */
package com.projects.tasks.SA;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetComputedTestTask extends AsyncTask<Void, Void, Void> {
    private GMSUserGetMessageDetailsResult gmsEvent;
    private JSONObject json2;
    private String SAReportId;

    public GetComputedTestTask(String ReportId, GMSUserGetMessageDetailsResult event) {
        gmsEvent = event;
        SAReportId = ReportId;

    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jParser = new JSONParser();
            JSONObject json = new JSONObject();
            // The id is sent as the string it was given; it is not converted to a number.
            json.put("id", SAReportId);
            json.put("userId", GMSUser.getCurrentUser().getString("UserId"));
            json.put("Language", Locale.getDefault().getLanguage());
            json2 = jParser.makeHttpRequest(GMSApplication.ServerURL + "/GetReport2", "POST", json);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // If the request failed with a caught exception, json2 was never assigned and null is
        // passed.
        gmsEvent.getMessageDetailsResult(json2);
    }

}
