/*
 * Reports to the server's UserEnabled endpoint which user is on this device, along with its push
 * token, language and installed app version. The reply goes to a GMSUserEnabledResult callback.
 * The constructor stores the token, user id and callback; doInBackground reads the version, builds
 * and sends the request, and onPostExecute passes the stored reply on.
 */
package com.projects.tasks;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserEnabledResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class userEnabledTask extends AsyncTask<Void, Void, Void> {


    private GMSUserEnabledResult gmsEvent;
    private JSONObject json2;
    private String PNToken;
    private String userid;

    public userEnabledTask(String pn, String uid, GMSUserEnabledResult event) {
        gmsEvent = event;
        userid = uid;
        PNToken = pn;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jParser = new JSONParser();
            JSONObject json = new JSONObject();
            json.put("UserId", this.userid);
            json.put("PNToken", PNToken);
            // DeviceType is the fixed string "1" for every request from this app.
            json.put("DeviceType", "1");
            json.put("Language", Locale.getDefault().getLanguage());
            // v keeps 0 if the package lookup fails, so the request is still sent.
            int v = 0;
            try {
                // The version is read from the package info that the PackageManager returns for
                // this app's own package, using the Context held in GMSUser.c.
                PackageInfo packageInfo = GMSUser.c.getPackageManager().getPackageInfo(GMSUser.c.getPackageName(), 0);
                v = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The version is sent as text with an "A" prefix. Version code 12 becomes "A12", and a
            // failed lookup gives "A0".
            json.put("AppVersion", "A" + v);
            json2 = jParser.makeHttpRequest(GMSApplication.ServerURL + "/UserEnabled", "POST", json);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // If the request threw a caught exception, json2 is null when it reaches the callback.
        gmsEvent.userEnabledResult(json2);
    }
}
