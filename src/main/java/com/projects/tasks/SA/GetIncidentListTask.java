/*
 * Requests the organization event list for the current user's organization from
 * GetOrganizationEventList and gives the reply to a GMSUserGetMessageDetailsResult callback. The
 * constructor takes only the callback. Every other request value is either fixed or read from the
 * current user and the device locale when doInBackground runs.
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

public class GetIncidentListTask extends AsyncTask<Void, Void, Void> {
    private GMSUserGetMessageDetailsResult gmsEvent;
    private JSONObject json2;
    private String SAReportId;

    public GetIncidentListTask(GMSUserGetMessageDetailsResult event) {
        gmsEvent = event;
        this.SAReportId = SAReportId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jParser = new JSONParser();
            JSONObject json = new JSONObject();
            // Filter flags are fixed. IsUs and ShowAll are false, bGetEventWithLocation is the
            // number 0 and not a boolean, and WithTracks is true.
            json.put("IsUs", false);
            json.put("OrganizationLink", GMSUser.getCurrentUser().getString("OrganizationLink"));
            json.put("bGetEventWithLocation", 0);
            json.put("ShowAll", false);
            // Language is read when the task runs, so a locale change after construction still
            // applies.
            json.put("Language", Locale.getDefault().getLanguage());
            json.put("WithTracks", true);
            json2 = jParser.makeHttpRequest(GMSApplication.ServerURL + "/GetOrganizationEventList", "POST", json);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // json2 is null if the request threw one of the caught exceptions.
        gmsEvent.getMessageDetailsResult(json2);
    }

}
