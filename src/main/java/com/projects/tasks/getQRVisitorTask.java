/*
 * Looks up appointment details for a scanned visitor token. The constructor stores the token and
 * the result listener. doInBackground posts the token with the current user's UserId to
 * GetAppointmentDetails off the UI thread. onPostExecute then hands the parsed reply to the
 * listener on the UI thread.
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

public class getQRVisitorTask extends AsyncTask<Void, Void, Void> {

    private GMSUserGetQRVisitorResult gmsEvent;
    /**
     * Written by doInBackground and read by onPostExecute, which AsyncTask runs afterwards; it
     * stays null if a caught exception fires before the request returns.
     */
    private JSONObject json2;
    private String QRCode;
    public getQRVisitorTask(String QRCode,GMSUserGetQRVisitorResult gmsEvent) {
        this.gmsEvent =  gmsEvent;
        this.QRCode = QRCode;

    }

    @Override

    protected  Void doInBackground(Void... params) {
        try {

            JSONParser jsonParser = new JSONParser();

//make an HTTP call
            GMSUser user =  GMSUser.getCurrentUser();
            JSONObject json = new JSONObject();
            json.put("VisitorScanToken", QRCode);
            json.put("UserId", user.getString("UserId"));

            json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL+"/GetAppointmentDetails", "POST", json);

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
        gmsEvent.getQRVisitorResult(json2);

    }
}
