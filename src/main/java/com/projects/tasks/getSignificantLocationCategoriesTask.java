/*
 * Retrieves the categories of significant locations for the current user's organization.
 * doInBackground posts the device language, the user's OrganizationLink and a SearchStr to
 * GetSignificantLocationCategoriesNew via makeHttpRequest2 on a background thread. onPostExecute
 * then passes the parsed reply to the visitors-result listener on the UI thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetVisitorsResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class getSignificantLocationCategoriesTask extends AsyncTask<Void, Void, Void> {

    private GMSUserGetVisitorsResult gmsEvent;
    private JSONObject json2;


    public getSignificantLocationCategoriesTask(GMSUserGetVisitorsResult gmsEvent) {
        this.gmsEvent =  gmsEvent;


    }

    @Override

    protected  Void doInBackground(Void... params) {
        try {

            JSONParser jsonParser = new JSONParser();

//make an HTTP call

            JSONObject json = new JSONObject();
            // Only the ISO language code of the default locale is sent, for example "en" for
            // English (United States), so region and script are not part of the request.
            json.put("Language", Locale.getDefault().getLanguage());
            GMSUser user =  GMSUser.getCurrentUser();
            json.put("OrganizationLink", user.getString("OrganizationLink"));
            json.put("SearchStr", "");
             json2 = jsonParser.makeHttpRequest2(GMSApplication.ServerURL+"/GetSignificantLocationCategoriesNew", "POST", json);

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
