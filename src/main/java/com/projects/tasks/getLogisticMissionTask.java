/*
 * Fetches one logistic mission by id from GetLogisticMission on a background thread. The parsed
 * reply is passed to a logistic-mission listener on the UI thread.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetLogisticMissionResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class getLogisticMissionTask  extends AsyncTask<Void, Void, Void>{
		private GMSUserGetLogisticMissionResult gmsEvent;
		private JSONObject json2; 
		private String  LogisticMissionId;

		public getLogisticMissionTask(String LogisticMissionId,GMSUserGetLogisticMissionResult gmsEvent) {
			this.gmsEvent = gmsEvent;
			this.LogisticMissionId = LogisticMissionId;
		}
		@Override
	    protected Void doInBackground(Void... params) {
			try {

				JSONParser jsonParser = new JSONParser();
				
				JSONObject json = new JSONObject();
				
					// Only the mission id is sent. Unlike most tasks here, no user id is added.
					json.put("LogisticMissionId", LogisticMissionId);
					json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/GetLogisticMission","POST", json);
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}
	    @Override
		protected void onPostExecute(Void param) {
			// json2 is null when the background step caught an exception.
			gmsEvent.getLogisticMissionResult(json2);
		}



}
