/*
 * Builds an organization event from an EventBase and sends it to CreateOrUpdateOrganizationEvent,
 * then gives the server's reply to a GMSUserGetMessageDetailsResult callback. doInBackground first
 * fills an inner object with the event's fields, its additional details and its attached file
 * list. It then wraps that object under "oe" in an outer envelope that also carries the current
 * user's organization link, name and id. onPostExecute runs on the UI thread after the background
 * work and passes on whatever reply was stored.
 */
package com.projects.tasks.SA;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.EventBase;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.base.Items;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrUpdateOrganizationEventTask extends AsyncTask<Void, Void, Void> {
    private GMSUserGetMessageDetailsResult gmsEvent;
    private JSONObject json2;
    private EventBase eventBase;
    private String SAReportId;

    public CreateOrUpdateOrganizationEventTask(EventBase EventBase, GMSUserGetMessageDetailsResult event) {
        gmsEvent = event;
        this.SAReportId = SAReportId;
        eventBase = EventBase;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jParser = new JSONParser();
            JSONObject json = new JSONObject();
            json.put("CCUserName", eventBase.CCUserName);
            json.put("OrganizationLink", GMSUser.getCurrentUser().getString("OrganizationLink"));
            json.put("OrganizationEventId", eventBase.OrganizationEventId);
            json.put("CCUserName", eventBase.CCUserName);
            json.put("Address", eventBase.address.adress);
            json.put("Lng", eventBase.address.leng);
            json.put("Lat", eventBase.address.lat);
            json.put("EventDate", eventBase.EventDate);
            json.put("ReporterPosition", eventBase.ReporterPosition);
            json.put("OrganizationEventDescription", eventBase.OrganizationEventDescription);
            json.put("EventDescription", eventBase.EventDescription);
            // SimpleDateFormat uses the device's default locale and time zone, so ReportDate is
            // the local time as day/month/year with 24-hour hours and minutes.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            String currentDateandTime = sdf.format(new Date());
            json.put("EventDate", eventBase.EventDate);
            json.put("ReportDate", currentDateandTime);
            json.put("EventFormTypeId", eventBase.EventFormId);
            json.put("SeverityLevel", eventBase.SeverityLevel);
            // An event with a positive OrganizationEventId, such as 17, keeps the reporter name
            // stored on the EventBase. An id of 0 or less uses the current user's holderName.
            json.put("ReporerName", eventBase.OrganizationEventId > 0 ? eventBase.ReporerName :
                    GMSUser.getCurrentUser().getString("holderName"));

            JSONArray jsa = new JSONArray();
            // Each Items entry becomes an object whose FieldValue is its ItemId and whose
            // FieldName is its FiledId. An empty itemList gives an empty AdditionalDetails array.
            for (Iterator<Items> iter = eventBase.AdditionalDetails.itemList.iterator();
                 iter.hasNext(); ) {
                Items o = iter.next();
                JSONObject item = new JSONObject();
                item.put("FieldValue", o.ItemId);
                item.put("FieldName", o.FiledId);

                jsa.put(item);
            }

            json.put("AdditionalDetails", jsa);

            JSONArray jsa2 = new JSONArray();
            int x = 0;
            // With no camera URLs the loop is skipped, and AttachedFileList is sent as an empty
            // array.
            if (eventBase.LCameraURL.size() > 0) {
                for (Iterator<String> iter2 = eventBase.LCameraURL.iterator(); iter2.hasNext(); ) {

                    String path = iter2.next();
                    JSONObject item2 = new JSONObject();

                    // The path is cleaned in this order: spaces and double quotes are removed,
                    // then backslashes become forward slashes. For example, "\"a\\b c.jpg\""
                    // becomes a/bc.jpg.
                    path = path.replace(" ", "");
                    path = path.replace("\"","");
                    path = path.replace("\\", "/");
                    item2.put("FileUrl", path);
                    // File names are the 1-based position in iteration order, so the first URL is
                    // named "1" and the third is named "3".
                    item2.put("FileName", "" + (x + 1));
                    jsa2.put(item2);
                    x++;
                }
            }
            json.put("AttachedFileList", jsa2);
            JSONObject json3 = new JSONObject();

            json3.put("oe", json);
            // The same jsa2 array instance is placed both inside "oe" and at the top level, so
            // both copies serialize to the same file list.
            json3.put("AttachedFileList", jsa2);
            json3.put("CcUserId", 0);
            json3.put("OrganizationLink", GMSUser.getCurrentUser().getString("OrganizationLink"));
            // The outer ReporerName is the current user's holderName in every case, while the
            // inner one in "oe" may be the stored reporter name.
            json3.put("ReporerName", GMSUser.getCurrentUser().getString("holderName"));
            json3.put("UserId", GMSUser.getCurrentUser().getString("UserId"));

            json2 = jParser.makeHttpRequest(GMSApplication.ServerURL + "/CreateOrUpdateOrganizationEvent", "POST", json3);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // json2 is null here if building the request or sending it threw, so the callback must
        // handle null.
        gmsEvent.getMessageDetailsResult(json2);
    }

}
