/*
 * Summary of an incident, read from JSON in two shapes. The constructor reads one object whose
 * OrganizationEventLocation is an array. IncidentList reads the "Res" array, where each
 * OrganizationEventLocation is a single object, and it also fills SeverityLevel and ReporerName.
 * Unlike the other parsers in this package, both pass JSON errors on to the caller instead of
 * returning null.
 */
package com.projects.octopusPro.base;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Incident {

	public int CCUserId;
	public String CCUserName;
	public String EventDate;
	public String EventFormName;
	public int EventFormTypeId;
	public String EventLogo;
	public boolean IsEventClose;
	public int OrganizationEventId;
	public int SeverityLevel;
	public Address OrganizationEventLocation;
	public String ReporerName;
	public boolean IsTraineeEvent;

	/**
	 * This constructor leaves SeverityLevel at 0, and ReporerName unset.
	 */
	public Incident(JSONObject jsonObject) throws JSONException {
		this.CCUserId = jsonObject.getInt("CCUserId");
		this.CCUserName = jsonObject.getString("CCUserName");
		this.EventDate = jsonObject.getString("EventDate");
		this.EventFormName = jsonObject.getString("EventFormName");
		this.EventFormTypeId = jsonObject.getInt("EventFormTypeId");
		this.EventLogo = jsonObject.getString("EventLogo");
		this.IsEventClose = jsonObject.getBoolean("IsEventClose");
		this.OrganizationEventId = jsonObject.getInt("OrganizationEventId");

		// Each pass of the loop overwrites OrganizationEventLocation, so with three locations only
		// the third is kept; an empty array leaves it null.
		String JSONString = jsonObject.get("OrganizationEventLocation")
				.toString();
		JSONArray jsonMainArr = new JSONArray(JSONString);
		for (int i = 0; i < jsonMainArr.length(); i++) {
			Address address = null;
			address = new Address();
			JSONObject rec = jsonMainArr.getJSONObject(i);
			address.adress = rec.getString("Address");
			address.lat = rec.getDouble("Lat");
			address.leng = rec.getDouble("Lng");
			OrganizationEventLocation = address;
		}
	}

	/**
	 * Used by IncidentList, which sets the fields directly.
	 */
	public Incident() {
	}

	/**
	 * IsTraineeEvent is never read here, so every listed incident has it false.
	 */
	@SuppressLint("NewApi")
	public static List<Incident> IncidentList(JSONObject jsonObject)
			throws Exception {
		List<Incident> priceList = null;
		priceList = new ArrayList<Incident>();
		String JSONString = jsonObject.get("Res").toString();
		JSONArray jsonArr = new JSONArray(JSONString);
		for (int j = 0; j < jsonArr.length(); j++) {
			JSONObject item = jsonArr.getJSONObject(j);
			Incident base = new Incident();
			base.CCUserId = item.getInt("CCUserId");
			base.CCUserName = item.getString("CCUserName");
			base.EventDate = item.getString("EventDate");
			base.EventFormName = item.getString("EventFormName");
			base.EventFormTypeId = item.getInt("EventFormTypeId");
			base.EventLogo = item.getString("EventLogo");
			base.IsEventClose = item.getBoolean("IsEventClose");
			base.OrganizationEventId = item.getInt("OrganizationEventId");
			base.SeverityLevel = item.getInt("SeverityLevel");
			base.ReporerName = item.getString("ReporerName");
			// The cast needs a JSON object; if the server sends an array here, ClassCastException
			// reaches the caller.
			JSONObject newJSONString = (JSONObject) item
					.get("OrganizationEventLocation");
			Address address = null;
			address = new Address();
			address.adress = newJSONString.getString("Address");
			address.lat = newJSONString.getDouble("Lat");
			address.leng = newJSONString.getDouble("Lng");
			base.OrganizationEventLocation = address;
			priceList.add(base);
		}
		return priceList;
	}
}
