/*
 * Fetches the appointments of a given user. The caller supplies the user id, and doInBackground
 * posts it as UserId to GetUserAppointments through makeHttpRequest2 on a background thread.
 * onPostExecute then passes the parsed reply to the visitors-result listener.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetVisitorsResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class getVisitiorsTask extends AsyncTask<Void, Void, Void> {

    private GMSUserGetVisitorsResult gmsEvent;
    private JSONObject json2;
    private String userID;

    public getVisitiorsTask(String userid,GMSUserGetVisitorsResult gmsEvent) {
        this.gmsEvent =  gmsEvent;
        this.userID = userid;
    }

    @Override

    protected  Void doInBackground(Void... params) {
        try {

            JSONParser jsonParser = new JSONParser();

//make an HTTP call

            JSONObject json = new JSONObject();
            // The id comes from the constructor, not from GMSUser, so whichever id the caller
            // passes is queried; a null id drops the UserId key.
            json.put("UserId", userID);

             json2 = jsonParser.makeHttpRequest2(GMSApplication.ServerURL+"/GetUserAppointments", "POST", json);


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
        gmsEvent.getVisitorsResult(json2);

    }
}
