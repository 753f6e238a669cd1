/*
 * Tells the server, via SendResponderNotAvailable, that the current user is not available for an
 * event, and hands the reply to a GMSUserGetMessageDetailsResult callback. The body carries the
 * event id and the device's coordinates. Inside doInBackground, a GPSTracker built from the stored
 * Context supplies the position, then the POST runs, and onPostExecute forwards json2.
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

public class SendResponderNotAvailableTask extends AsyncTask<Void, Void, Void> {
    Context context;
    private JSONObject json2;
    private GMSUserGetMessageDetailsResult gmsEvent;
    private String eventId;
    Boolean checkIncident;

    public SendResponderNotAvailableTask(
            Context context, String eventId, GMSUserGetMessageDetailsResult gmsEvent) {
        this.gmsEvent = gmsEvent;
        this.eventId = eventId;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {

            // A new GPSTracker is created off the UI thread on each run. The coordinates put in
            // the body are read from it whether or not canGetLocation returned true.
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
                    + "/SendResponderNotAvailable", "POST", json);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void file_url) {
        // json2 is null when a caught exception skipped the request.
        gmsEvent.getMessageDetailsResult(json2);
    }
}
