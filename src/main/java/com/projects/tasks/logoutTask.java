/*
 * Signs a user out. The caller passes the user id, and doInBackground posts it as UserId to Logout
 * on a background thread. onPostExecute then gives the parsed reply to the logout listener on the
 * UI thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserLogoutResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class logoutTask extends AsyncTask<Void, Void, Void> {

    private GMSUserLogoutResult gmsEvent;
    /**
     * Null when request or body building hit a caught exception, so the listener has to handle a
     * null reply.
     */
    private JSONObject json2;
    private String  userid;



    public logoutTask(String userid,GMSUserLogoutResult gmsEvent) {
        this.gmsEvent =  gmsEvent;

        this.userid = userid;

    }

    @Override

    protected  Void doInBackground(Void... params) {
        try {

            JSONParser jsonParser = new JSONParser();

//make an HTTP call
            JSONObject json = new JSONObject();
            json.put("UserId", userid);

            json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL+"/Logout", "POST", json);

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
        gmsEvent.logoutResult(json2);

    }
}
