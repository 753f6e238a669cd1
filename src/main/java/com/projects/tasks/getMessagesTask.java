/*
 * Fetches a page of messages for a user from the server on a background thread and hands the raw
 * JSON reply to a GMSUserGetMessagesResult listener. The constructor only stores the paging
 * arguments. Calling execute runs doInBackground, which builds the POST body and picks the
 * endpoint by checkIncident. onPostExecute then delivers json2 on the UI thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.activities.IncidentTabActivity;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessagesResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class getMessagesTask extends AsyncTask<Void, Void, Void> {

    private GMSUserGetMessagesResult gmsEvent;
    private int MsgType;
    private int startIndex;
    private int nRecords;
    private String userID;
    /**
     * Holds the reply between the two steps: it is written on the background thread and read in
     * onPostExecute. It stays null if building or sending the request threw.
     */
    private JSONObject json2;
    boolean checkIncident;

    public getMessagesTask(boolean checkIncident, String userid, int startIndex, int nRecords, int MsgType, GMSUserGetMessagesResult gmsEvent) {
        this.gmsEvent = gmsEvent;
        this.userID = userid;
        this.startIndex = startIndex;
        this.nRecords = nRecords;
        this.checkIncident = checkIncident;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jsonParser = new JSONParser();
            JSONObject json = new JSONObject();

            json.put("UserId", userID);
            json.put("StartIndex", startIndex);
            json.put("NoOfRecords", nRecords);

            // When checkIncident is set, the body is tied to the event held in the static
            // IncidentTabActivity.eventBase, which must be populated before execute. Only
            // IOException and JSONException are caught here.
            if (checkIncident) {
                json.put("EventId", IncidentTabActivity.eventBase.OrganizationEventId);
            }
            json.put("UserId", GMSUser.getCurrentUser().getString("UserId"));
            // Sent as the language code of the device's default locale, for example "en" for an
            // English locale.
            json.put("Language", Locale.getDefault().getLanguage());

            if (checkIncident)
                json2 = jsonParser.makeHttpRequest2(GMSApplication.ServerURL + "/GetAllEventMessages", "POST", json);
            else
                json2 = jsonParser.makeHttpRequest2(GMSApplication.ServerURL + "/GetAllMessages", "POST", json);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        gmsEvent.getMessagesResult(json2);
    }

}
