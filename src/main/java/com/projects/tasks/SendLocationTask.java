/*
 * Sends one location sample for the current user to the SendGuardLocation endpoint and returns the
 * server's reply to a GMSUserPushResult callback. The Location passed to the constructor is read
 * only in doInBackground, off the UI thread, and onPostExecute forwards json2 afterwards.
 */
package com.projects.tasks;

import android.location.Location;
import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserPushResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SendLocationTask extends AsyncTask<Void, Void, Void> {
    private JSONObject json2;
    private GMSUserPushResult gmsEvent;
    private Location loc;

    public SendLocationTask(
            Location loc, GMSUserPushResult gmsEvent) {
        this.gmsEvent = gmsEvent;
        this.loc = loc;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Builds and sends the request once; the reply goes to the callback whatever its
            // resCode is.
            JSONParser jsonParser = new JSONParser();
            GMSUser user = GMSUser.getCurrentUser();
            JSONObject json = new JSONObject();
            json.put("UserId", user.getString("UserId"));

            // A present fix sends latitude and longitude as strings, plus Speed and Altitude as
            // numbers. A null fix sends only latitude and longitude, each as the number 0, with no
            // Speed or Altitude keys.
            if (loc != null) {
                json.put("latitude", Double.toString(loc.getLatitude()));
                json.put("longitude", Double.toString(loc.getLongitude()));
                json.put("Speed", loc.getSpeed());
                json.put("Altitude", loc.getAltitude());

            } else {
                json.put("latitude", 0);
                json.put("longitude", 0);
            }

            json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL
                    + "/SendGuardLocation", "POST", json);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void file_url) {
        // Receives null when building the body or the request threw.
        gmsEvent.pushResult(json2);
    }
}
