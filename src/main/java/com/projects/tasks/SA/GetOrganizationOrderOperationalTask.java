/*
 * Fetches a single operational order by its numeric id and gives the reply to a
 * GMSUserGetMessageDetailsResult callback. It sends the same fixed list-style fields as the list
 * request plus OrganizationOrderOperationId. The request goes to GetOrganizationOrderOperational
 * on the base URL derived from ServerURL. The constructor stores the id and callback,
 * doInBackground builds and sends the request, and onPostExecute passes the stored reply on.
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

public class GetOrganizationOrderOperationalTask extends AsyncTask<Void, Void, Void> {
    private GMSUserGetMessageDetailsResult gmsEvent;
    private JSONObject json2;
    private String SAReportId;
    /**
     * This is the only value in the request that comes from the caller; the other fields are fixed
     * or read from the current user and the device locale.
     */
    private int OrganizationOrderOperationId;
    public GetOrganizationOrderOperationalTask(int ooid, GMSUserGetMessageDetailsResult event) {
        gmsEvent = event;
        this.OrganizationOrderOperationId = ooid;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jParser = new JSONParser();
            JSONObject json = new JSONObject();
            json.put("IsUs", false);
            json.put("OrganizationLink", GMSUser.getCurrentUser().getString("OrganizationLink"));
            json.put("SortField", "");
            json.put("bDesc", false);
            json.put("Language", Locale.getDefault().getLanguage());
            // The id is put as an int, so it is sent as a JSON number rather than as text.
            json.put("OrganizationOrderOperationId", OrganizationOrderOperationId);
            json.put("SearchStr", "");
            json.put("ShowAll", false);
            // swap the last 15 characters of the server URL for the scc.svc endpoint
            String uri= GMSApplication.ServerURL.substring(0,GMSApplication.ServerURL.length()-15)+"/scc.svc";
            json2 = jParser.makeHttpRequest(uri+"/GetOrganizationOrderOperational", "POST", json);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // json2 is null if the request threw an IOException or JSONException.
        gmsEvent.getMessageDetailsResult(json2);
    }
}
