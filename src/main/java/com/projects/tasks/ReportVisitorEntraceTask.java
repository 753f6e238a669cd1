/*
 * Reports a visitor's entrance to the ReportVisitorEntrance endpoint and returns the parsed reply
 * to a GMSUserGetQRVisitorResult callback. The body carries the appointment id given to the
 * constructor, the current user's id and the device language. The POST runs in doInBackground, and
 * onPostExecute then hands json2 to getQRVisitorResult; json2 is null if an exception was caught.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetQRVisitorResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportVisitorEntraceTask extends AsyncTask<Void, Void, Void> {
    private JSONObject json2;
    private GMSUserGetQRVisitorResult gmsEvent;
    private String visitorid;

    public ReportVisitorEntraceTask(String visitorid, GMSUserGetQRVisitorResult gmsEvent) {
        this.gmsEvent = gmsEvent;
        this.visitorid = visitorid;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jsonParser = new JSONParser();
            GMSUser user = GMSUser.getCurrentUser();
            JSONObject json = new JSONObject();
            json.put("AppointmentId", visitorid);
            json.put("UserId", user.getString("UserId"));
            // The language code, such as "en", is read from the default Locale when the task runs,
            // not when it is constructed.
            json.put("Language", Locale.getDefault().getLanguage());
            json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL
                    + "/ReportVisitorEntrance", "POST", json);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void file_url) {
        gmsEvent.getQRVisitorResult(json2);
    }
}
