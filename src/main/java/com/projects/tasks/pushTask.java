/*
 * Calls the SendAlarmPn endpoint with a fixed body. doInBackground posts a msg value and
 * DeviceTypeId "1" with no user or caller data. onPostExecute passes the parsed reply to the push
 * listener on the UI thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserPushResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class pushTask extends AsyncTask<Void, Void, Void> {

    private GMSUserPushResult gmsEvent;
    private JSONObject json2;

    public pushTask(GMSUserPushResult gmsEvent) {
        this.gmsEvent =  gmsEvent;

    }

    @Override

    protected  Void doInBackground(Void... params) {
        try {

            JSONParser jsonParser = new JSONParser();

//make an HTTP call
            JSONObject json = new JSONObject();
            // Nothing from the constructor reaches the body, so every run of this task sends
            // identical content.
            json.put("msg", "aaa");

            json.put("DeviceTypeId", "1");
            json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL+"/SendAlarmPn", "POST", json);

        }
        catch (IOException e) {
            e.printStackTrace();

        }
        catch (JSONException e) {
            e.printStackTrace();

        } return null;
    }

    @Override

    protected  void onPostExecute(Void v) {
        gmsEvent.pushResult(json2);

    }
}
