/*
 * Loads the points of one guard route. The constructor keeps the route id and the listener.
 * doInBackground posts the current user's UserId with that GuardRouteId to GetGuardRoutePointsWN
 * on a background thread. onPostExecute then forwards the parsed reply to the message-details
 * listener on the UI thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class getRouteDetailsTask extends AsyncTask<Void, Void, Void> {

    private GMSUserGetMessageDetailsResult gmsEvent;
    private JSONObject json2;
    private String GuardRouteId;

    public getRouteDetailsTask(String GuardRouteId, GMSUserGetMessageDetailsResult gmsEvent) {
        this.gmsEvent =  gmsEvent;
        this.GuardRouteId = GuardRouteId;
    }

    @Override

    protected  Void doInBackground(Void... params) {
        try {
            GMSUser user =  GMSUser.getCurrentUser();
            JSONParser jsonParser = new JSONParser();

//make an HTTP call
            JSONObject json = new JSONObject();
            // If building the body throws JSONException, no request is sent and json2 stays null,
            // so the listener receives null.
            json.put("UserId", user.getString("UserId"));
            json.put("GuardRouteId", GuardRouteId);
            json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL+"/GetGuardRoutePointsWN", "POST", json);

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
        gmsEvent.getMessageDetailsResult(json2);

    }
}
