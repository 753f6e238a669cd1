/*
 * Posts the current user's follow-me setting, the boolean given to the constructor, to the
 * SendUserIsFollowMe endpoint and returns the server's reply to a GMSUserPushResult callback. The
 * request runs in doInBackground. onPostExecute then forwards json2, which is null when an
 * exception was caught.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserPushResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SendUserIsFollowMeTask extends AsyncTask<Void, Void, Void> {
    private JSONObject json2;
    private GMSUserPushResult gmsEvent;
    private boolean is;

    public SendUserIsFollowMeTask(
            boolean is, GMSUserPushResult gmsEvent) {
        this.gmsEvent = gmsEvent;
        this.is = is;

    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jsonParser = new JSONParser();
            GMSUser user = GMSUser.getCurrentUser();
            JSONObject json = new JSONObject();
            json.put("UserId", user.getString("UserId"));
            // Sent as a JSON boolean, not a string, so the body reads like
            // {"UserId":"7","IsFollowMe":true}.
            json.put("IsFollowMe", is);

            json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL
                    + "/SendUserIsFollowMe", "POST", json);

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
