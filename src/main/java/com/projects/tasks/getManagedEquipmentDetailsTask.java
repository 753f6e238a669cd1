/*
 * Resolves a scanned QR code to managed equipment details through GetManagedEquipmnetDetails on a
 * background thread. The parsed reply goes to a QR-visitor listener on the UI thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetQRVisitorResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class getManagedEquipmentDetailsTask extends AsyncTask<Void, Void, Void>{
	private GMSUserGetQRVisitorResult gmsEvent;
	private JSONObject json2; 
	private String  QRCode;

	public getManagedEquipmentDetailsTask(String QRCode, GMSUserGetQRVisitorResult gmsEvent) {
		this.gmsEvent = gmsEvent;
		this.QRCode = QRCode;
	}
	@Override
    protected Void doInBackground(Void... params) {
		try {

			JSONParser jsonParser = new JSONParser();
			
			JSONObject json = new JSONObject();
			
				// The scanned text goes under the key EquipmentScanToken. The server path is
				// spelled as it stands and has to match the server's route.
				json.put("EquipmentScanToken", QRCode);
				json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/GetManagedEquipmnetDetails","POST", json);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
    @Override
	protected void onPostExecute(Void param) {
		// Receives null when a caught exception stopped the request.
		gmsEvent.getQRVisitorResult(json2);
	}

}
