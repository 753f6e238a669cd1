/*
 * Asks the server which scan type applies to a username within an organization, on a background
 * thread, and delivers the reply to a GMSUserLoginResult listener's loginResult. The request goes
 * to an address built by GMSApplication.fixedServer rather than to GMSApplication.ServerURL, which
 * the other tasks here build on.
 */
package com.projects.tasks;

import com.projects.octopusPro.GMSApplication;
import android.os.AsyncTask;

import com.projects.octopusPro.events.GMSUserLoginResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTypeUserScanTask extends AsyncTask<Void, Void, Void>{

	private GMSUserLoginResult gmsEvent;
	private JSONObject json2;
	private String Username;
	private String OrganizationLink;

	public GetTypeUserScanTask(String Username, String OrganizationLink,
			GMSUserLoginResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.Username=Username;
		this.OrganizationLink=OrganizationLink;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();
			JSONObject json = new JSONObject();
			// The body does not read GMSUser, so no current user is needed; Username and
			// OrganizationLink are sent exactly as passed in.
			json.put("Username",Username);
			json.put("OrganizationLink", OrganizationLink);
            // This fixed address is used instead of GMSApplication.ServerURL, so changing
            // ServerURL does not move this call; only the gms.server setting does.
            String ServerURL= GMSApplication.fixedServer("https://service.example/mobileguard.svc");
			
			json2=jsonParser.makeHttpRequest(ServerURL+"/GetTypeUserScan","POST",json);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void param) {
		// loginResult receives null if either caught exception fired before json2 was set.
		gmsEvent.loginResult(json2);
	}
	
}
