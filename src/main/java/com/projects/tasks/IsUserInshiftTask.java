/*
 * Asks the server whether the current user is in a shift by posting the user's id to IsUserInShift
 * in the background. The reply goes to a GMSUserInShiftResult listener on the main thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserInShiftResult;
import com.projects.octopusPro.tools.JSONParser;

import org.json.JSONObject;

public class IsUserInshiftTask extends AsyncTask<Void, Void, Void> {

    GMSUserInShiftResult gmsUserInShiftResult;
    private JSONObject json2;

    public IsUserInshiftTask(GMSUserInShiftResult gmsUserInShiftResult) {
        this.gmsUserInShiftResult = gmsUserInShiftResult;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jsonParser = new JSONParser();
            GMSUser user = GMSUser.getCurrentUser();

            JSONObject json = new JSONObject();
            json.put("UserId", user.getString("UserId"));
            json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/IsUserInShift", "POST", json);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }


    @Override
    protected void onPostExecute(Void param) {
        gmsUserInShiftResult.userInShiftResult(json2);
    }

}
