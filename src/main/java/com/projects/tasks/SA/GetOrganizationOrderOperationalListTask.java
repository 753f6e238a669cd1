/*
 * Requests the operational order list for the current user's organization and gives the reply to a
 * GMSUserGetMessageDetailsResult callback. Unlike most tasks here, it derives a second base URL
 * from GMSApplication.ServerURL and calls GetOrganizationOrderOperationalList on it. The
 * constructor stores only the callback, and doInBackground builds the request with fixed sort,
 * search and filter values.
 */
package com.projects.tasks.SA;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrganizationOrderOperationalListTask extends AsyncTask<Void, Void, Void> {
    private GMSUserGetMessageDetailsResult gmsEvent;
    private JSONObject json2;
    private String SAReportId;

    public GetOrganizationOrderOperationalListTask(GMSUserGetMessageDetailsResult event) {
        gmsEvent = event;
        this.SAReportId = SAReportId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jParser = new JSONParser();
            JSONObject json = new JSONObject();
            json.put("IsUs", false);
            json.put("OrganizationLink", GMSUser.getCurrentUser().getString("OrganizationLink"));
            // An empty SortField and SearchStr, together with bDesc and ShowAll set to false, send
            // no sort and no search filter.
            json.put("SortField", "");
            json.put("bDesc", false);
            json.put("Language", Locale.getDefault().getLanguage());
            json.put("SearchStr", "");
            json.put("ShowAll", false);
            // swap the last 15 characters of the server URL for the scc.svc endpoint
            String uri = GMSApplication.ServerURL.substring(0, GMSApplication.ServerURL.length() - 15) + "/scc.svc";
            json2 = jParser.makeHttpRequest(uri + "/GetOrganizationOrderOperationalList", "POST", json);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // If a caught exception stopped the request, the callback receives null.
        gmsEvent.getMessageDetailsResult(json2);
    }

}
