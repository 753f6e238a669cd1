/*
 * Posts a JSON body built by the caller, unchanged, to the SendPresetReportAnswers endpoint and
 * passes the parsed reply to a GMSUserPushResult callback. Unlike the other tasks it adds no
 * fields, so the body holds only what the caller put in it.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserPushResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONObject;

public class SendQueryAnswersTask extends AsyncTask<Void, Void, Void> {
    private JSONObject json2;
    private GMSUserPushResult gmsEvent;
    private JSONObject json;

    public SendQueryAnswersTask(
            JSONObject json, GMSUserPushResult gmsEvent) {

        this.gmsEvent = gmsEvent;
        this.json = json;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jsonParser = new JSONParser();
            json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL
                    + "/SendPresetReportAnswers", "POST", json);

        } catch (IOException e) {
            // Only IOException is caught here. When it occurs, json2 stays null and the callback
            // receives null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void file_url) {
        gmsEvent.pushResult(json2);
    }
}
