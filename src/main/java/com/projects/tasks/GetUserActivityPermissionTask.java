/*
 * Fetches the current user's permission for one module from a service whose address is derived
 * from GMSApplication.ServerURL. The reply goes to a GMSUserGetMessagesResult listener on the main
 * thread. The body combines the organization link passed in, fixed module and user-type values,
 * the device language, and the user id read from GMSUser at send time.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessagesResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserActivityPermissionTask extends AsyncTask<Void, Void, Void> {

    private GMSUserGetMessagesResult gmsEvent;
    private JSONObject json2;
    private String OrganizationLink;

    public GetUserActivityPermissionTask(String OrganizationLink, GMSUserGetMessagesResult gmsEvent) {
        this.gmsEvent = gmsEvent;
        this.OrganizationLink = OrganizationLink;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jsonParser = new JSONParser();
            JSONObject json = new JSONObject();
            json.put("OrganizationLink", OrganizationLink);
            // modulePermissionId and userType are literals, so every run asks about the same
            // module for the same user type.
            json.put("modulePermissionId", 31);
            json.put("userType",2);
            json.put("Language", Locale.getDefault().getLanguage());
            json.put("UserId", GMSUser.getCurrentUser().getString("UserId"));
            // swap the last 15 characters of the server URL for the scc service path
            String g = GMSApplication.ServerURL.substring(0, GMSApplication.ServerURL.length() - 15);
            String newURl = g + "/scc.svc";
            json2 = jsonParser.makeHttpRequest2(newURl + "/GetGCSUserPermission", "POST", json);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        gmsEvent.getMessagesResult(json2);
    }
}
