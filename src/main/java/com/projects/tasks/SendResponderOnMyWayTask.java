/*
 * Tells the server, via SendResponderOnMyWay, that the current user is heading to an event, and
 * passes the reply to a GMSUserGetMessageDetailsResult callback. The body carries the event id and
 * the device's current coordinates. In doInBackground a GPSTracker built from the stored Context
 * provides the position before the POST, and onPostExecute then forwards json2.
 */
package com.projects.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.base.GPSTracker;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SendResponderOnMyWayTask extends AsyncTask<Void, Void, Void> {
    Context context;
    private JSONObject json2;
    private GMSUserGetMessageDetailsResult gmsEvent;
    private String eventId;
    Boolean checkIncident;

    public SendResponderOnMyWayTask(
            Context context, String eventId, GMSUserGetMessageDetailsResult gmsEvent) {
        this.gmsEvent = gmsEvent;
        this.eventId = eventId;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {

            // The tracker is built anew on the worker thread for each run. Longitude and Latitude
            // are read from it below even when canGetLocation is false.
            GPSTracker gps = new GPSTracker(context);
            if (gps.canGetLocation()) {
                gps.getLatitude();
                gps.getLongitude();
                gps.getLocation();

            }
            JSONParser jsonParser = new JSONParser();
            JSONObject json = new JSONObject();
            json.put("UserId", GMSUser.getCurrentUser().getString("UserId"));
            json.put("EventId", this.eventId);
            json.put("Longitude", gps.getLongitude());
            json.put("Latitude", gps.getLatitude());

            json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL
                    + "/SendResponderOnMyWay", "POST", json);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void file_url) {
        // Runs on the UI thread after the request. json2 is null if an exception was caught.
        gmsEvent.getMessageDetailsResult(json2);
    }
}
