/*
 * Reloads a user's details. doInBackground posts the given id as UserId to GetUserDetails on a
 * background thread. onPostExecute delivers the parsed reply to a sign-up-result listener, so the
 * listener type that handles sign-up results also receives the refreshed details.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserSignUpResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class refreshTask extends AsyncTask<Void, Void, Void> {

    private GMSUserSignUpResult gmsEvent;
    private JSONObject json2;
    private String userID;

    public refreshTask(String userid,GMSUserSignUpResult gmsEvent) {
        this.gmsEvent =  gmsEvent;
        this.userID = userid;
    }

    @Override

    protected  Void doInBackground(Void... params) {
        try {

            JSONParser jsonParser = new JSONParser();

//make an HTTP call
            JSONObject json = new JSONObject();
            // A null userid removes the key under org.json, so the body is then sent empty.
            json.put("UserId", userID);

             json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL+"/GetUserDetails", "POST", json);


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
        gmsEvent.signUpResult(json2);

    }
}
