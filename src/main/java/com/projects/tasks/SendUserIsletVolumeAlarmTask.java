/*
 * Posts the current user's volume-alarm setting, the boolean given to the constructor, to the
 * SendUserIsletVolumeAlarm endpoint and passes the parsed reply to a GMSUserPushResult callback.
 * The POST happens in doInBackground, and onPostExecute forwards json2, which stays null if an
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

public class SendUserIsletVolumeAlarmTask extends AsyncTask<Void, Void, Void> {
    private JSONObject json2;
    private GMSUserPushResult gmsEvent;
    private boolean is;

    public SendUserIsletVolumeAlarmTask(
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
            // Sent under the key letVolumeAlarm as a JSON boolean, so the body reads like
            // {"UserId":"7","letVolumeAlarm":false}.
            json.put("letVolumeAlarm", is);

            json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL
                    + "/SendUserIsletVolumeAlarm", "POST", json);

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
