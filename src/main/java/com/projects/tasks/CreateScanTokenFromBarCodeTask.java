/*
 * Posts a barcode scan (token, scan point id and name, coordinates and message) to the
 * CreateScanTokenFromBarCode endpoint in the background. The JSON reply goes to a
 * GMSUserPushResult callback on the main thread. The reply is held in json2 between the two steps
 * and stays null if building or sending the request throws.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserPushResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateScanTokenFromBarCodeTask extends AsyncTask<Void, Void, Void> {

	private String latitude;
	private String longitude;
	private GMSUserPushResult gmsEvent;
	private JSONObject json2;
	private String scanMessage;
	private String token;
	private String scanPointName;
	int scanPointRouetId;

	public CreateScanTokenFromBarCodeTask(String Token,int ScanPointRouetId,String ScanPointName,String latitude,String longitude,String ScanMessage,GMSUserPushResult gms) { 
		this.gmsEvent = gms;
		// Coordinates arrive already as strings and are sent unchanged under lowercase keys,
		// unlike the capitalised keys of the other fields.
		this.latitude=latitude;
		this.longitude=longitude;
		this.scanMessage=ScanMessage;
		this.token = Token;
		this.scanPointRouetId = ScanPointRouetId;
		this.scanPointName=ScanPointName;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();

			GMSUser.getCurrentUser();

			JSONObject json = new JSONObject();

			json.put("Token",token);
			json.put("ScanPointRouetId", scanPointRouetId);
			json.put("ScanPointName", scanPointName);
			json.put("latitude", latitude);
			json.put("longitude", longitude);
			json.put("ScanMessage", scanMessage);

			json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/CreateScanTokenFromBarCode", "POST", json);


		} catch (IOException ex) {
			ex.printStackTrace();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void paramResult) {
		// json2 may be null here after an IOException or JSONException.
		gmsEvent.pushResult(json2);
	}
}
