/*
 * Posts the organization link, the current user's id and the device language to
 * GetMarksForReportToOrganization on a background thread, then passes the parsed reply to a
 * GMSUserGetMessagesResult listener. The constructor stores the inputs. doInBackground builds the
 * body, sends it and keeps the reply in json2. onPostExecute, which AsyncTask runs on the main
 * thread afterwards, hands json2 on.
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

public class GetMarksForReportToOrganizationTast extends AsyncTask<Void, Void, Void> {
    private GMSUserGetMessagesResult gmsEvent;
    /**
     * Reply from the server, written in doInBackground and read in onPostExecute. It stays null if
     * either caught exception fires before the assignment.
     */
    private JSONObject json2;
    private String OrganizationLink;
    private String reportId;


    public GetMarksForReportToOrganizationTast(String orglink, GMSUserGetMessagesResult gmsEvent) {
        this.gmsEvent = gmsEvent;
        OrganizationLink=orglink;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jsonParser = new JSONParser();
            JSONObject json = new JSONObject();
            json.put("OrganizationLink", OrganizationLink);
            // The user id is read from the current user when the task runs on the worker thread,
            // not when the task is constructed.
            json.put("userId",GMSUser.getCurrentUser().getString("UserId"));
            // getLanguage returns only the language code of the default locale, for example "en"
            // for en_US, with no country part.
            json.put("Language",Locale.getDefault().getLanguage());

            json2=jsonParser.makeHttpRequest2(GMSApplication.ServerURL+"/GetMarksForReportToOrganization","POST",json);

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
