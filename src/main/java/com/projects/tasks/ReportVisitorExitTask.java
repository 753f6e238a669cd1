/*
 * Reports a visitor's exit by posting the scanned QR token, as VisitorScanToken, together with the
 * current user's id to the ReportVisitorExit endpoint. The reply reaches the same
 * GMSUserGetQRVisitorResult callback type used for entrances, called from onPostExecute after the
 * background request.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetQRVisitorResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportVisitorExitTask extends AsyncTask<Void, Void, Void> {
    private JSONObject json2;
    private GMSUserGetQRVisitorResult gmsEvent;
    private String QRCode;

    public ReportVisitorExitTask(String QRCode, GMSUserGetQRVisitorResult gmsEvent) {
        this.gmsEvent = gmsEvent;
        this.QRCode = QRCode;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jsonParser = new JSONParser();
            GMSUser user = GMSUser.getCurrentUser();
            JSONObject json = new JSONObject();
            // The token is sent unchanged. A null QRCode makes JSONObject.put remove the key
            // instead of sending it.
            json.put("VisitorScanToken", QRCode);
            json.put("UserId", user.getString("UserId"));
            json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL
                    + "/ReportVisitorExit", "POST", json);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void file_url) {
        // Runs on the UI thread. json2 is null if the request or body building threw.
        gmsEvent.getQRVisitorResult(json2);
    }
}
