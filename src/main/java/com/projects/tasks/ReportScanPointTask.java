/*
 * Reports a scanned QR point to the ReportScanPoint endpoint with the user's id, the scanned
 * token, a remark and the scan position, then delivers the server's JSON reply to a
 * GMSUserPushResult callback. The constructor captures all inputs. doInBackground builds and posts
 * the body off the UI thread, and onPostExecute forwards json2 once that work ends.
 */
package com.projects.tasks;

import android.location.Location;
import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserPushResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportScanPointTask extends AsyncTask<Void, Void, Void> {
    /**
     * Null until doInBackground gets a reply, and still null if a caught exception skipped the
     * request.
     */
    private JSONObject json2;
    private GMSUserPushResult gmsEvent;
    private String QrCodeToken;
    private Location loc;
    private String Rema;

    public ReportScanPointTask(String QrCodeToken, Location loc, String rema,
                               GMSUserPushResult gmsEvent) {
        this.gmsEvent = gmsEvent;
        this.loc = loc;
        this.QrCodeToken = QrCodeToken;
        this.Rema = rema;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jsonParser = new JSONParser();
            GMSUser user = GMSUser.getCurrentUser();
            JSONObject json = new JSONObject();
            json.put("UserId", user.getString("UserId"));
            json.put("QrCodeToken", this.QrCodeToken);
            json.put("Remark", Rema);
            // With a fix, the coordinates go as decimal strings, so 32.1 is sent as "32.1". With
            // no fix both keys are still sent, but as the number 0 rather than a string.
            if (loc != null) {
                json.put("latitude", Double.toString(loc.getLatitude()));
                json.put("longitude", Double.toString(loc.getLongitude()));

            } else {
                json.put("latitude", 0);
                json.put("longitude", 0);
            }
            json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL
                    + "/ReportScanPoint", "POST", json);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void file_url) {
        gmsEvent.pushResult(json2);
    }

}
