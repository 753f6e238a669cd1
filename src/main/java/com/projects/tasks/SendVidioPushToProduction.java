/*
 * Posts to a video server whose base address GMSApplication.fixedServer returns, passing the
 * organization link, user id and user name in the query string. Only the device language goes in
 * the JSON body. The reply is handed to a GMSUserCreateUpdateVisitorResult callback from
 * onPostExecute, and is null if an exception was caught.
 */
package com.projects.tasks;

import com.projects.octopusPro.GMSApplication;
import android.os.AsyncTask;

import com.projects.octopusPro.events.GMSUserCreateUpdateVisitorResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SendVidioPushToProduction extends AsyncTask<Void, Void, Void> {
    private JSONObject json2;
    private GMSUserCreateUpdateVisitorResult gmsEvent;
    private String Link;
    private String UserName;
    private int UserId;

    public SendVidioPushToProduction(
            String Link, String UserName, int UserId, GMSUserCreateUpdateVisitorResult gmsEvent) {
        this.gmsEvent = gmsEvent;
        this.Link = Link;
        this.UserId = UserId;
        this.UserName = UserName;

    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONParser jsonParser = new JSONParser();
            JSONObject json = new JSONObject();
            // Link and UserName are URL-encoded as UTF-8 so that characters such as spaces or &
            // cannot break the query; for example, "A B" becomes "A+B".
            // UnsupportedEncodingException is an IOException, so it falls into the catch below.
            // RTSP=1 is appended unchanged.
            String serverURL = GMSApplication.fixedServer("https://video-server.example/Home/StartVideo?OrganizationLink=") + URLEncoder.encode(Link, "UTF-8") + "&UserId=" + UserId + "&UserName=" + URLEncoder.encode(UserName, "UTF-8") + "&RTSP=1";
            json.put("Language", Locale.getDefault().getLanguage());
            json2 = jsonParser.makeHttpRequest(serverURL, "POST", json);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void file_url) {
        gmsEvent.createUpdateVisitorResult(json2);
    }
}
