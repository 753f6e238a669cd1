/*
 * Signs a user in. The constructor keeps the credentials, organization link, push token, device id
 * and app version. doInBackground combines them with device language and OS release into a POST to
 * Login on a background thread. onPostExecute then hands the parsed reply to the login listener on
 * the UI thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;
import android.os.Build;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserLoginResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class loginTask extends AsyncTask<Void, Void, Void> {

    private GMSUserLoginResult gmsEvent;
    private JSONObject json2;
    private String email,password, orgLink, PNToken,deviceId;
    private int versionNumber;
    public loginTask(String email,String password, String orgLink,String PNToken,String deviceId,int versionNumber,GMSUserLoginResult gmsEvent) {
        this.gmsEvent =  gmsEvent;
        this.orgLink = orgLink;
        this.email = email;
        this.password = password;
        this.PNToken = PNToken;
        this.deviceId = deviceId;
        this.versionNumber = versionNumber;

    }

    @Override

    protected  Void doInBackground(Void... params) {
        try {

            JSONParser jsonParser = new JSONParser();

//make an HTTP call

            JSONObject json = new JSONObject();
            json.put("OrganizationLink", orgLink);
            json.put("UserName", email);
            json.put("Password", password);
            // The version is prefixed with A, so versionNumber 42 is sent as the string "A42".
            json.put("AppVersion", "A"+versionNumber);
            json.put("PNToken", PNToken);
            json.put("DeviceId", deviceId);
            // Sent as the string "1", the same value pushTask sends as DeviceTypeId.
            json.put("DeviceType", "1");
            json.put("Language", Locale.getDefault().getLanguage());
            // Build.VERSION.RELEASE is the user-visible Android release string, for example "13".
            json.put("OperatingSystemVersion", Build.VERSION.RELEASE);
            json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL+"/Login", "POST", json);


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
        gmsEvent.loginResult(json2);

    }
}
