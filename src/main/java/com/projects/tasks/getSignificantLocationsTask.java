/*
 * Requests significant locations of one category near a point. Unlike most neighbouring tasks, the
 * organization link comes from the caller rather than from the current user. doInBackground posts
 * the link, coordinates, category and a NoOfRecords of 200 to GetSignificantLocations through
 * makeHttpRequest2. onPostExecute delivers the reply to the visitors-result listener.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetVisitorsResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class getSignificantLocationsTask extends AsyncTask<Void, Void, Void> {

    private GMSUserGetVisitorsResult gmsEvent;
    private JSONObject json2;
    private String orglink;
    private double lon, lat;
    private int categoryId;




    /**
     * Longitude comes before latitude here; swapping the two double arguments still compiles but
     * moves the search point.
     */
    public getSignificantLocationsTask(String orglink,double lon,double lat,int CategoryId,GMSUserGetVisitorsResult gmsEvent) {
        this.gmsEvent =  gmsEvent;
        this.lat = lat;
        this.orglink = orglink;
        this.lon = lon;
        this.categoryId = CategoryId;

    }

    @Override

    protected  Void doInBackground(Void... params) {
        try {

            JSONParser jsonParser = new JSONParser();

//make an HTTP call

            JSONObject json = new JSONObject();
            json.put("OrganizationLink", orglink);
            // org.json rejects NaN or infinite doubles with JSONException, which leaves json2 null
            // for the listener.
            json.put("latitude", lat);
            json.put("longitude", lon);
            json.put("NoOfRecords", 200);
            json.put("CategoryId", categoryId);
             json2 = jsonParser.makeHttpRequest2(GMSApplication.ServerURL+"/GetSignificantLocations", "POST", json);


        }
        catch (IOException e) {
            e.printStackTrace();

        }
        catch (JSONException e) {
            e.printStackTrace();

        } return null;
    }

    @Override

    protected  void onPostExecute(Void v) {
        gmsEvent.getVisitorsResult(json2);

    }
}
