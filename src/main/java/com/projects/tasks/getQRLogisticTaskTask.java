/*
 * Sends a scanned QR code token to the server's ScanLogisticFacility endpoint and passes the JSON
 * reply to a GMSUserGetQRLogisticTaskResult listener. The token from the constructor is the only
 * field in the body. It is posted through makeHttpRequest, and onPostExecute forwards the reply on
 * the UI thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetQRLogisticTaskResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class getQRLogisticTaskTask extends AsyncTask<Void, Void, Void> {

	private GMSUserGetQRLogisticTaskResult gmsEvent;
	private String QRCode;
	private JSONObject json2;
	
	public getQRLogisticTaskTask(String QRCode,	GMSUserGetQRLogisticTaskResult gmsEvent)
	{
		this.gmsEvent=gmsEvent;
		this.QRCode=QRCode;	
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();
			JSONObject json=new JSONObject();
			json.put("QrCodeToken", QRCode);
			
	        json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/ScanLogisticFacility", "POST",json);
	    } catch (IOException e) {
	        e.printStackTrace();
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	    return null;
	}
	
	@Override
    protected void onPostExecute(Void result) {
    	// The listener gets null if building or posting the request threw.
    	gmsEvent.getQRLogisticTaskResult(json2);
    }
}
