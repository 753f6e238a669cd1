/*
 * Event form model and its two parsers. EventFormTypeList turns the "Res" array of form types into
 * EventBase objects, each with its field definitions built by Additional.getJsonAdditional.
 * EventFormType reads one saved event: it writes the location into the Address made by the
 * constructor and reads the filled values through Additional.getJsonAdditionalFields. Both parsers
 * return null when a required key fails.
 */
package com.projects.octopusPro.base;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventBase implements Serializable {
	public String EventLogo;
	public String EventTypeName;
	public int EventFormId;
	public boolean IsOrganization;
	public ArrayList<Additional> listAdditional;
	public boolean IsEditible;
	public Address address;
	public String MailRecipients;
	public String EventFormName;
	public boolean IsNesecary;
	public boolean Evecuated;
	public String EvacuatedVehicle;
	public boolean IsEventClose;
	public String EventLocation;
	public String AccompaniedName;
	public int CCUserId;
	public String CCUserName;
	public String EventDate;
	public String EventDescription;
	public int OrganizationEventId;
	public String InternalFacilityLocation;
	public boolean PersonalProtectiveEquipmentUsed;
	public String HitOrgan;
	public int EventFormTypeId;
	public boolean FirstAidServed;
	public String ReporterPosition;
	public String ReporerName;
	public String ResponsibleParty;
	public boolean IsTraineeEvent;
	public int SeverityLevel;
	public Additional AdditionalDetails;
	public String OrganizationEventDescription = "";
	public ArrayList<OrderOperation> listOrderOperation;
	public List<Person> InvolvedEmployees;
	public List<Person> InvolvedOtherPersons;
	/**
	 * These three lists start empty, so EventFormType can add image URLs without creating the list
	 * first.
	 */
	public ArrayList<String> RadarCoordinatesHistories = new ArrayList<String>();
	public ArrayList<String> LCameraURL = new ArrayList<String>();
	public ArrayList<String> EventImagesUrl = new ArrayList<String>();
	private String _dt;

	/**
	 * EventFormType writes into address without creating it, so without this allocation that write
	 * would throw and the parse would return null.
	 */
	public EventBase() {
		address = new Address();
		AdditionalDetails = new Additional();
	}

	@SuppressLint("NewApi")
	public static List<EventBase> EventFormTypeList(JSONObject jsonObject) {
		List<EventBase> priceList = null;
		try {
			priceList = new ArrayList<EventBase>();
			String JSONString = jsonObject.get("Res").toString();
			JSONArray jsonArr = new JSONArray(JSONString);
			for (int j = 0; j < jsonArr.length(); j++) {
				JSONObject item = jsonArr.getJSONObject(j);
				EventBase base = new EventBase();
				base.EventLogo = item.getString("EventLogo");
				base.EventFormId = item.getInt("EventFormId");
				base.EventLogo = item.getString("EventLogo");
				base.EventTypeName = item.getString("EventTypeName");
				base.IsEditible = item.getBoolean("IsEditible");
				base.IsOrganization = item.getBoolean("IsOrganization");
				base.MailRecipients = item.getString("MailRecipients");
				// IsTraineeEvent is optional: if it is missing or not a boolean it becomes false,
				// and the rest of the parse continues.
				try {
					base.IsTraineeEvent = item.getBoolean("IsTraineeEvent");
				} catch (Exception e) {
					base.IsTraineeEvent = false;
				}
				base.listAdditional = new ArrayList<Additional>();
				// If Additional.getJsonAdditional fails for one entry it returns null, and that
				// null is still added, so listAdditional can hold null entries even though the
				// outer parse succeeds.
				String JSONString1 = item.get("LAdditional").toString();
				JSONArray jsonMainArr = new JSONArray(JSONString1);
				for (int i = 0; i < jsonMainArr.length(); i++) {
					JSONObject itemAdd = jsonMainArr.getJSONObject(i);
					base.listAdditional.add(Additional
							.getJsonAdditional(itemAdd));
				}
				priceList.add(base);
			}
		} catch (Exception e) {
			// A missing required key in any form type, such as MailRecipients, discards the whole
			// list, not just that entry.
			priceList = null;
		}
		return priceList;
	}

	public static EventBase EventFormType(JSONObject jsonObject) {
		EventBase base = null;
		try {
			base = new EventBase();
			base.CCUserName = jsonObject.getString("CCUserName");
			base.address.adress = jsonObject.getString("Address");
			base.address.lat = jsonObject.getDouble("Lat");
			base.address.leng = jsonObject.getDouble("Lng");
			// The server's EventFormTypeId is stored in EventFormId, so the EventFormTypeId field
			// stays 0 after this parser.
			base.EventFormId = jsonObject.getInt("EventFormTypeId");
			base.listAdditional = new ArrayList<Additional>();
			base.EventFormName = jsonObject.getString("EventFormName");
			base.SeverityLevel = jsonObject.getInt("SeverityLevel");
			base.IsNesecary = jsonObject.has("IsNesecary") ? jsonObject
					.getBoolean("IsNesecary") : false;
			base.EventDate = jsonObject.getString("EventDate");
			base.RadarCoordinatesHistories = new ArrayList<String>();
			JSONArray d;
			// RadarCoordinatesHistories is optional: if it is absent or JSON null the list stays
			// empty; if present it must be an array of strings.
			if (jsonObject.has("RadarCoordinatesHistories")
					&& (!jsonObject.isNull("RadarCoordinatesHistories"))) {
				d = new JSONArray();
				d = jsonObject.getJSONArray("RadarCoordinatesHistories");
				for (int j = 0; j < d.length(); j++) {
					base.RadarCoordinatesHistories.add(d.getString(j));
				}
			}
			d = new JSONArray();
			// Unlike the radar list, EventImagesUrl is required: without it getJSONArray throws
			// and the whole event is null.
			d = jsonObject.getJSONArray("EventImagesUrl");
			for (int j = 0; j < d.length(); j++) {
				base.EventImagesUrl.add(d.getString(j));
			}
			base.OrganizationEventId = jsonObject.getInt("OrganizationEventId");
			base.ReporterPosition = jsonObject.getString("ReporterPosition");
			base.ReporerName = jsonObject.getString("ReporerName");
			base.EventDescription = jsonObject.getString("EventDescription");
			try {
				// As in EventFormTypeList, a missing or non-boolean IsTraineeEvent falls back to
				// false.
				base.IsTraineeEvent = jsonObject.getBoolean("IsTraineeEvent");
			} catch (Exception e) {
				base.IsTraineeEvent = false;
			}
			// Each AdditionalFields entry becomes a one-item Additional; an entry that fails to
			// parse is added as null.
			String JSONString1 = jsonObject.get("AdditionalFields").toString();
			JSONArray jsonMainArr = new JSONArray(JSONString1);
			for (int i = 0; i < jsonMainArr.length(); i++) {
				JSONObject itemAdd = jsonMainArr.getJSONObject(i);
				base.listAdditional.add(Additional
						.getJsonAdditionalFields(itemAdd));
			}

		} catch (Exception e) {
			base = null;
		}
		return base;
	}
}
