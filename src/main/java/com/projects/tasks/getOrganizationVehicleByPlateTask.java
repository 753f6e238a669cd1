/*
 * Looks up an organization vehicle by its plate number and hands the server's JSON reply to a
 * GMSUserGetVehicleResult listener. The plate string is sent unchanged as PlateNum through
 * makeHttpRequest. The reply waits in json2 until onPostExecute delivers it on the UI thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetVehicleResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class getOrganizationVehicleByPlateTask extends AsyncTask<Void, Void, Void> {

	private GMSUserGetVehicleResult gmsEvent;
	private String vehicleNum;
	private JSONObject json2;
	
	public getOrganizationVehicleByPlateTask(String vehicleNum,GMSUserGetVehicleResult gmsEvent)
	{
		this.gmsEvent=gmsEvent;
		this.vehicleNum=vehicleNum;	
	}
	
    @Override
    protected Void doInBackground(Void... params) {
        try {
        	 JSONParser jsonParser = new JSONParser();
             JSONObject json=new JSONObject();

             json.put("PlateNum", vehicleNum);             
             json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/GetOrganizationVehicleByPlate", "POST",json);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    @Override
    protected void onPostExecute(Void result) {
    	// If the call threw IOException or JSONException, the listener is given null, so callers
    	// must check before reading fields.
    	gmsEvent.getVehicleResult(json2);
    }

}
