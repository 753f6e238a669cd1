/*
 * Reports the app's current state for the current user to the SendUserAplicationStatus endpoint
 * and returns the reply to a GMSUserPushResult callback. It sends the isForground flag (under
 * IsBackground), battery level, whether location service is on, device language, a fixed location
 * mode and the phone model. The values are captured in the constructor, posted from
 * doInBackground, and passed on in onPostExecute.
 */
package com.projects.tasks;

import android.os.AsyncTask;
import android.os.Build;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserPushResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SendUserAplicationStatusTask extends AsyncTask<Void, Void, Void> {
    private JSONObject json2;
    private GMSUserPushResult gmsEvent;
    private boolean isForground;
    private boolean isLocation;
    private float bat;

    public SendUserAplicationStatusTask(
            boolean isForground, boolean isLocation, float bat, GMSUserPushResult gmsEvent) {
        this.gmsEvent = gmsEvent;
        this.isForground = isForground;
        this.isLocation = isLocation;
        this.bat = bat;

    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jsonParser = new JSONParser();
            GMSUser user = GMSUser.getCurrentUser();
            JSONObject json = new JSONObject();
            json.put("UserId", user.getString("UserId"));

            json.put("IsBackground", isForground);
            // bat is scaled by 100 and rounded to an int. For example, 0.87f gives 87, and 0.004f
            // gives 0.
            json.put("BatteryPercentage", Math.round(bat * 100));
            json.put("IsLocationServiceOn", isLocation);
            json.put("Language", Locale.getDefault().getLanguage());
            json.put("LocationMode", "gps");

            // Build.MODEL is the device model name reported by the OS.
            json.put("PhoneModel", Build.MODEL);

            json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL
                    + "/SendUserAplicationStatus", "POST", json);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void file_url) {
        // json2 is null if building the body or the request threw.
        gmsEvent.pushResult(json2);
    }
}
