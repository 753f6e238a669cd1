/*
 * Requests the categories and questions of one SA report from GetSACatQuestions for the current
 * user and device language. The reply goes to a GMSUserGetMessagesResult callback. The constructor
 * stores the report id and callback, doInBackground sends the request through makeHttpRequest2,
 * and onPostExecute passes the result on.
 */
package com.projects.tasks.SA;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessagesResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSACatQuestionsTask extends AsyncTask<Void, Void, Void> {

    private GMSUserGetMessagesResult gmsEvent;
    private JSONObject json2;
    private String SAReportId;

    public GetSACatQuestionsTask(String reportId, GMSUserGetMessagesResult event) {
        gmsEvent = event;
        this.SAReportId = reportId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jParser = new JSONParser();
            JSONObject json = new JSONObject();
            // The report id is sent under the key SAReportId as the string the caller gave.
            json.put("SAReportId", SAReportId);
            json.put("Language", Locale.getDefault().getLanguage());

            // The current user's id is read when the task runs, not when it is constructed.
            json.put("userId", GMSUser.getCurrentUser().getString("UserId"));
            json2 = jParser.makeHttpRequest2(GMSApplication.ServerURL + "/GetSACatQuestions", "POST", json);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The callback gets null if a caught exception stopped the request.
        gmsEvent.getMessagesResult(json2);
    }

}
