/*
 * Posts the current user's UserId to the ReportScanPointRouteTimeOut endpoint on a background
 * thread and hands the parsed reply to a GMSUserPushResult callback on the UI thread. The
 * constructor stores only the callback. doInBackground fills json2, and onPostExecute, which
 * AsyncTask runs after it, reads that field.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserPushResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportScanPointRouteTimeOutTask extends AsyncTask<Void, Void, Void> {
    /**
     * Server reply. It stays null when building the body or the request throws, and is then passed
     * to the callback as null.
     */
    private JSONObject json2;
    private GMSUserPushResult gmsEvent;

    public ReportScanPointRouteTimeOutTask(
            GMSUserPushResult gmsEvent) {
        this.gmsEvent = gmsEvent;

    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jsonParser = new JSONParser();
            GMSUser user = GMSUser.getCurrentUser();
            JSONObject json = new JSONObject();
            json.put("UserId", user.getString("UserId"));
            json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL
                    + "/ReportScanPointRouteTimeOut", "POST", json);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void file_url) {
        gmsEvent.pushResult(json2);
    }

}
