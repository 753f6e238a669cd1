/*
 * Posts a computed SA report to the server's CreateComputedSAReport endpoint on a background
 * thread and gives the reply to a GMSUserPushResult callback on the UI thread. The constructor
 * only stores its arguments. doInBackground sets the report's status, wraps it with the report id,
 * the category and question array and the current user's id, and sends it. onPostExecute then
 * passes the stored reply on.
 */
package com.projects.tasks.SA;

import android.content.Context;
import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserPushResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateComputedSAReportTask extends AsyncTask<Void, Void, Void> {

    Context context;
    private GMSUserPushResult gmsEvent;
    private JSONObject json2;
    private String ReportId;
    private JSONObject SAComputedReport;
    private JSONArray CatAndQuestion;
    private boolean Status;

    public CreateComputedSAReportTask(
            Context context, String id, JSONObject SAComputedReport,
            JSONArray CatAndQuestion, boolean close, GMSUserPushResult event
    ) {
        gmsEvent = event;
        ReportId = id;
        this.SAComputedReport = SAComputedReport;
        this.CatAndQuestion = CatAndQuestion;
        Status = close;
        this.context = context;

    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jParser = new JSONParser();
            JSONObject json = new JSONObject();
            // The status is written into the caller's own SAComputedReport object, so that object
            // keeps the Status key afterwards: close true gives 1 and false gives 0.
            if (Status) {
                SAComputedReport.put("Status", 1);
            } else {
                SAComputedReport.put("Status", 0);

            }
            json.put("SAComputedReport", SAComputedReport);
            // ReportId must be decimal text such as "42"; otherwise Integer.valueOf throws
            // NumberFormatException, which neither catch block handles.
            json.put("ReportId", Integer.valueOf(ReportId));
            json.put("CatAndQuestion", CatAndQuestion);
            json.put("userId", GMSUser.getCurrentUser().getString("UserId"));

            json2 = jParser.makeHttpRequest(GMSApplication.ServerURL + "/CreateComputedSAReport", "POST", json);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // json2 stays null if either exception was caught, so the callback gets null in that case.
        gmsEvent.pushResult(json2);
    }
}
