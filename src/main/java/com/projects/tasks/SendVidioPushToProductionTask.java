/*
 * Starts a video session on the server off the UI thread and hands the reply to a visitor-result
 * listener. doInBackground builds a URL whose query carries the organization link, user id and
 * user name. It then POSTs a body that holds only the device language and stores the parsed reply
 * in json2. AsyncTask runs onPostExecute on the UI thread after the background step returns, and
 * onPostExecute passes json2 on.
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

public class SendVidioPushToProductionTask extends AsyncTask<Void, Void, Void>{
	private GMSUserCreateUpdateVisitorResult gmsEvent;
	private JSONObject json2; 
	private String Link, UserName;
	private int UserId;
	
	public SendVidioPushToProductionTask(String Link, String UserName, int UserId, GMSUserCreateUpdateVisitorResult gmsEvent) {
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
			// Link and UserName go through URLEncoder so that spaces or & characters in them
			// cannot break the query. UserId is an int and needs no encoding.
			// UnsupportedEncodingException is an IOException, so it lands in the first catch.
			String st = GMSApplication.fixedServer("https://video.example/Home/StartVideo?OrganizationLink=")+
			URLEncoder.encode(Link, "UTF-8") + "&UserId=" +UserId + 
					"&UserName=" + URLEncoder.encode(UserName, "UTF-8") + "&RTSP=1";
	
				json.put("Language", Locale.getDefault().getLanguage());
				json2 = jsonParser.makeHttpRequest(st,"POST", json);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
    @Override
	protected void onPostExecute(Void param) {
		// json2 is still null here if either exception was caught, so the listener has to accept
		// null.
		gmsEvent.createUpdateVisitorResult(json2);
	}
}
