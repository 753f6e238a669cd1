/*
 * Requests the queries that belong to one preset report and passes the server's JSON reply to a
 * GMSUserGetMessagesResult listener. The id given to the constructor is sent as PresetReportId,
 * with no language or user fields. onPostExecute forwards json2 on the UI thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetMessagesResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class getPresetReportQueriesTask extends AsyncTask<Void, Void, Void>{
	
	private GMSUserGetMessagesResult gmsEvent;
	private String id;
	private JSONObject json2;
	
	public getPresetReportQueriesTask(String id,GMSUserGetMessagesResult gmsEvent)
	{
		this.gmsEvent=gmsEvent;
		this.id=id;	
	}
	
    @Override
    protected Void doInBackground(Void... params) {
        try {
        	 JSONParser jsonParser = new JSONParser();
             JSONObject json=new JSONObject();

             // A null id makes JSONObject.put remove the key, so the body is then sent without
             // PresetReportId.
             json.put("PresetReportId", id);
             json2 = jsonParser.makeHttpRequest2(GMSApplication.ServerURL + "/GetPresetReportQueries", "POST",json);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    @Override
    protected void onPostExecute(Void result) {
    	gmsEvent.getMessagesResult(json2);
    }

}
