/*
 * Posts the device language and an organization link to GetSACatQuestionsToOrganization on a
 * worker thread. The parsed reply goes to a GMSUserGetMessagesResult listener once the task
 * finishes. The JSON body is built fresh on each run from the link given to the constructor.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetMessagesResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSACatQuestionsToOrgTask extends AsyncTask<Void, Void, Void> {

    private GMSUserGetMessagesResult gmsEvent;
    /**
     * Reply kept for onPostExecute. It stays null if a caught exception stops doInBackground
     * before the request returns.
     */
    private JSONObject json2;
    private String OrganizationLink;


    public GetSACatQuestionsToOrgTask(String OrganizationLink, GMSUserGetMessagesResult gmsEvent) {
        this.gmsEvent = gmsEvent;
        this.OrganizationLink = OrganizationLink;

    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jsonParser = new JSONParser();
            JSONObject json = new JSONObject();
            // Only the language part of the default locale is sent, for example "fr" for fr_CA.
            json.put("Language", Locale.getDefault().getLanguage());
            json.put("OrganizationLink", OrganizationLink);
            json2 = jsonParser.makeHttpRequest2(GMSApplication.ServerURL + "/GetSACatQuestionsToOrganization", "POST", json);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        // Runs on the main thread after doInBackground has finished, so the listener sees the
        // final json2.
        gmsEvent.getMessagesResult(json2);
    }
}
