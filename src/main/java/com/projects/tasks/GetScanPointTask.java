/*
 * Looks up a scan point from a scanned QR code token on a background thread. It sends the token
 * with the current user's id to GetScanPoint, then gives the reply to the listener's
 * getQRVisitorResult on the main thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserGetQRscanTypeResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetScanPointTask extends AsyncTask<Void, Void, Void>{

	private GMSUserGetQRscanTypeResult gmsEvent;
	private JSONObject json2;
	private String QRCode;

	public GetScanPointTask(String QRCode, GMSUserGetQRscanTypeResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.QRCode=QRCode;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();
			// The current user is fetched once and reused for the id sent below.
			GMSUser user= GMSUser.getCurrentUser();
			JSONObject json = new JSONObject();
			json.put("QrCodeToken",QRCode);
			json.put("UserId", user.getString("UserId"));
			json2=jsonParser.makeHttpRequest(GMSApplication.ServerURL+"/GetScanPoint","POST",json);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void param) {
		// json2 is null here if building the body or the request threw one of the caught
		// exceptions.
		gmsEvent.getQRVisitorResult(json2);
	}
	
}
