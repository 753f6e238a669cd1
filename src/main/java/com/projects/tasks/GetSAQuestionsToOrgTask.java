/*
 * Posts the device language and an organization link to GetSAQuestionsToOrganization in the
 * background. The parsed reply is handed to a GMSUserGetMessagesResult listener on the main
 * thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetMessagesResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSAQuestionsToOrgTask extends AsyncTask<Void, Void, Void> {

    private GMSUserGetMessagesResult gmsEvent;
    private JSONObject json2;
    private String OrganizationLink;
    private List<String> SACatQuestionId;


    public GetSAQuestionsToOrgTask(String OrganizationLink, GMSUserGetMessagesResult gmsEvent) {
        this.gmsEvent = gmsEvent;
        this.OrganizationLink = OrganizationLink;
        // Because json2 starts as an empty object, the listener gets {} rather than null when an
        // exception is thrown before json2 is reassigned. Whatever makeHttpRequest2 returns, null
        // included, still replaces it.
        this.json2 = new JSONObject();

    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jsonParser = new JSONParser();
            JSONObject json = new JSONObject();
            json.put("Language", Locale.getDefault().getLanguage());
            json.put("OrganizationLink", OrganizationLink);

            json2 = jsonParser.makeHttpRequest2(GMSApplication.ServerURL + "/GetSAQuestionsToOrganization", "POST", json);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        // AsyncTask calls this on the main thread only after doInBackground returns, so the
        // listener may update views directly.
        gmsEvent.getMessagesResult(json2);
    }
}
