/*
 * Creates or updates a visitor invitation. The constructor captures the meeting and visitor
 * details, doInBackground maps them to the JSON keys of the CreateOrUpdateVisitorInvitation
 * endpoint and posts them, and onPostExecute passes the reply to a
 * GMSUserCreateUpdateVisitorResult callback on the main thread. The reply is kept in json2 between
 * the two steps and is null if the request could not be built or sent. Several constructor names
 * differ from the sent keys: Title goes as MeetingTitle, Email as VisitorEmail and dest as
 * VisitorDestination.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserCreateUpdateVisitorResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateUpdateVisitorTask extends AsyncTask<Void, Void, Void> {

	private String AppointmentId;
	private String HostUserId;
	private String MeetingTitle;
	private String VisitorName;
	private String StartTime;
	private String EndTime;
	private String VisitorCellPhone;
	private String VisitorCarPlate;
	private String VisitorIdNum;
	private String MeetingNote;
	private int CanAccessSensativeAria;
	private Boolean visitorHaveEntered;
	private GMSUserCreateUpdateVisitorResult gmsEvent;
	private JSONObject json2;
	/**
	 * -1 means no facility; the OrganizationFacilityId key is then left out of the request.
	 */
	private int EdifcationId;
	private Boolean isCarAllowed;
	private String TagNo;
	private String dest;
	private String	Email;


	public CreateUpdateVisitorTask(String AppointmentId,String HostUserId, String Title,String VisitorName,String StartTime,String EndTime,String CellPhone,String CarPlate,String IdNum,String Email,String dest,String Note,int accsessToSensative,String TagNo,Boolean visitorHaveEntered,Boolean isCarAllowed,int EdifcationId,GMSUserCreateUpdateVisitorResult gms) { 
		this.gmsEvent = gms;
		this.AppointmentId=AppointmentId;
		this.HostUserId=HostUserId;
		this.MeetingTitle=Title;
		this.VisitorName=VisitorName;
		this.StartTime=StartTime;
		this.EndTime=EndTime;
		this.VisitorCellPhone=CellPhone;
		this.VisitorCarPlate=CarPlate;
		this.VisitorIdNum=IdNum;
		this.MeetingNote=Note;
		this.CanAccessSensativeAria=accsessToSensative;
		this.visitorHaveEntered=false;
		this.isCarAllowed=isCarAllowed;
		this.TagNo=TagNo;
		this.dest = dest;
		this.Email = Email;
		this.EdifcationId=EdifcationId;

	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();


			JSONObject json = new JSONObject();

			// In org.json, putting a null value removes the key, so a null string or a null
			// isCarAllowed is left out of the request rather than sent as null.
			json.put("AppointmentId", AppointmentId);
			json.put("HostUserId", HostUserId);
			json.put("MeetingTitle", MeetingTitle);
			json.put("VisitorName", VisitorName);
			json.put("StartTime", StartTime);
			json.put("EndTime", EndTime);
			json.put("VisitorCellPhone", VisitorCellPhone);
			json.put("VisitorCarPlate", VisitorCarPlate);
			json.put("VisitorIdNum", VisitorIdNum);
			json.put("MeetingNote", MeetingNote);
			json.put("CanAccessSensativeAria",CanAccessSensativeAria);
			json.put("TagNo", TagNo);
			json.put("VisitorEmail", Email);
			json.put("VisitorDestination", dest);
			json.put("isCarAllowed", isCarAllowed);
			
			// Example: EdifcationId 7 sends "OrganizationFacilityId": 7, while -1 sends no such
			// key. Any other value, including 0, is sent as is.
			if(EdifcationId != -1)
				json.put("OrganizationFacilityId", EdifcationId);
			
			// Sends the language code of the device's default locale, such as "en", as it is when
			// the task runs.
			json.put("Language", Locale.getDefault().getLanguage());

			json2 = jsonParser.makeHttpRequest(GMSApplication.ServerURL + "/CreateOrUpdateVisitorInvitation", "POST", json);


		} catch (IOException ex) {
			ex.printStackTrace();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void paramResult) {
		// Calls createUpdateVisitorResult rather than a generic push callback; json2 may be null
		// on failure.
		gmsEvent.createUpdateVisitorResult(json2);
	}
}
