/*
 * Sends a batch of location samples, held in a JSONArray, for the current user to the same
 * SendGuardLocation endpoint as the single-sample task. The reply goes to a GMSUserPushResult
 * callback. The array is posted whole under locs, and its first entry supplies the top-level Speed
 * and Altitude.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserPushResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendLocationsTask extends AsyncTask<Void, Void, Void> {
    private JSONObject json2;
    private GMSUserPushResult gmsEvent;
    private JSONArray locs;

    public SendLocationsTask(
            JSONArray locs, GMSUserPushResult gmsEvent) {
        this.gmsEvent = gmsEvent;
        this.locs = locs;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jsonParser = new JSONParser();
            GMSUser user = GMSUser.getCurrentUser();
            JSONObject json = new JSONObject();
            json.put("UserId", user.getString("UserId"));
            // Entry 0 must be an object with numeric Speed and Altitude. An empty array or a
            // missing key throws JSONException, which is caught, so no request is sent and the
            // callback gets null. A null array sends only UserId.
            if (locs != null) {
                json.put("locs", locs);
                json.put("Speed", locs.getJSONObject(0).getDouble("Speed"));
                json.put("Altitude", locs.getJSONObject(0).getDouble("Altitude"));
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
        gmsEvent.pushResult(json2);
    }
}
