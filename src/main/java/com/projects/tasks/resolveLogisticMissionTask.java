/*
 * Marks a logistic mission resolved with a remark. doInBackground posts the mission id, the
 * remark, the current user's UserId and the device language to ResolveLogisticMission on a
 * background thread. onPostExecute then passes the parsed reply to the resolve listener on the UI
 * thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserResolveLogisticMissionResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class resolveLogisticMissionTask extends AsyncTask<Void, Void, Void> {

    private GMSUserResolveLogisticMissionResult gmsEvent;
    private JSONObject json2;
    private String LogisticMissionId;
    private String Remark;

    public resolveLogisticMissionTask(String LogisticMissionId, String Remark,GMSUserResolveLogisticMissionResult gmsEvent) {
        this.gmsEvent =  gmsEvent;
        this.LogisticMissionId = LogisticMissionId;
        this.Remark = Remark;
    }

    @Override

    protected  Void doInBackground(Void... params) {
        try {

            GMSUser user =  GMSUser.getCurrentUser();
            JSONParser jsonParser = new JSONParser();

//make an HTTP call
            JSONObject json = new JSONObject();
            json.put("LogisticMissionId", LogisticMissionId);
            json.put("Remark", Remark);
            // Reads UserId from getUserDetails() instead of getString as the other tasks do, so
            // the body holds whatever that lookup returns.
            json.put("UserId", user.getUserDetails().get("UserId"));
            // Only the default locale's ISO language code is sent, for example "fr" for a French
            // locale.
            json.put("Language", Locale.getDefault().getLanguage());
            json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL+"/ResolveLogisticMission", "POST", json);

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
        gmsEvent.resolveLogisticMissionResult(json2);

    }
}
