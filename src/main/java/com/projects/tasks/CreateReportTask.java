/*
 * Builds a report-creation request from the constructor's values plus the signed-in user's UserId
 * and posts it as JSON to the server's CreateReport endpoint on a background thread. The reply
 * goes to a GMSUserPushResult callback. doInBackground fills json2, and onPostExecute reads it on
 * the main thread after the background step finishes; json2 is the only state the two steps share.
 * If building or sending the request throws, json2 stays null and the callback still receives
 * null.
 */
package com.projects.tasks;

import android.location.Location;
import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserPushResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateReportTask extends AsyncTask<Void, Void, Void> {

	/**
	 * May be null; doInBackground then sends 0 for both coordinates.
	 */
	private Location loc;
	private String FacilityId;
	private String DirectorName;
	private String TypeOfInspection;
	private String TypeOfJob;
	private String QuestionedName;
	private String QuestionedTz;
	private int ReportSubjectType;
	private GMSUserPushResult gmsEvent;
	private JSONObject json2;
	private String PresetReportId;

	public CreateReportTask(Location loc,String FacilityId,int ReportSubjectType,String QuestionedName,String QuestionedTz,String PresetReportId, String DirectorName, String TypeOfInspection, String TypeOfJob, GMSUserPushResult gms) { 
		this.gmsEvent = gms;
		this.loc = loc;
		this.FacilityId = FacilityId;
		this.ReportSubjectType = ReportSubjectType;
		this.QuestionedName = QuestionedName;
		this.QuestionedTz = QuestionedTz;
		this.PresetReportId = PresetReportId;
		this.TypeOfJob = TypeOfJob;
		this.TypeOfInspection = TypeOfInspection;
		this.DirectorName = DirectorName;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();

			GMSUser user = GMSUser.getCurrentUser();

            JSONObject json = new JSONObject();

            // ReporterId is read from the signed-in user when the task runs, not passed to the
            // constructor.
            json.put("ReporterId", user.getString("UserId"));
            json.put("FacilityId", FacilityId);
            json.put("DirectorName", DirectorName);
            json.put("TypeOfInspection", TypeOfInspection);
            json.put("TypeOfJob", TypeOfJob);
            
            json.put("ReportSubjectType", ReportSubjectType);
            json.put("QuestionedName", QuestionedName);
            json.put("QuestionedTz", QuestionedTz);
            json.put("PresetReportId", PresetReportId);
        
            
            // With a location, coordinates are sent as decimal strings, e.g. latitude 32.5 becomes
            // "32.5". Without one they are sent as the number 0, so the server gets different JSON
            // types in the two cases.
            if(loc!=null){
	            json.put("Latitude", Double.toString(loc.getLatitude()));
	            json.put("Longitude", Double.toString(loc.getLongitude()));
            }
            else{
            	json.put("Latitude", 0);
            	json.put("Longitude", 0);
            }
            
			// json2 is set only when this call returns; any exception above or here leaves it
			// null.
			json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/CreateReport", "POST", json);


		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void paramResult) {
		// Receives null when doInBackground failed, so the callback must handle a missing reply.
		gmsEvent.pushResult(json2);
	}
}
