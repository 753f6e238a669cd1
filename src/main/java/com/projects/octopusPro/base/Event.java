/*
 * Reads two kinds of server response into Event lists. EventFormTypeList fills the reason name and
 * id from the "Res" array. EventLopFormTypeList fills the date and description of log entries from
 * the "arr" array. Each parser leaves the other's fields null or 0. An empty array gives an empty
 * list, and any failed read gives null instead of a partial list.
 */
package com.projects.octopusPro.base;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Event {

	public String EventReason;
	public int IdEventReason;
	public String LogDate;
	public String Description;

	public Event() {
	}

	@SuppressLint("NewApi")
	public static List<Event> EventFormTypeList(JSONObject jsonObject) {
		List<Event> priceList = null;
		try {
			priceList = new ArrayList<Event>();
			// "Res" is turned into text and parsed again, so either a JSON array or a string
			// holding array text is accepted.
			String JSONString = jsonObject.get("Res").toString();
			JSONArray jsonArr = new JSONArray(JSONString);
			for (int j = 0; j < jsonArr.length(); j++) {
				JSONObject item = jsonArr.getJSONObject(j);
				Event base = new Event();
				base.EventReason = item.getString("EventReason");
				base.IdEventReason = item.getInt("IdEventReason");
				priceList.add(base);
			}
		} catch (Exception e) {
			priceList = null;
		}
		return priceList;
	}

	public static List<Event> EventLopFormTypeList(JSONObject jsonObject) {
		List<Event> priceList = null;
		try {
			priceList = new ArrayList<Event>();
			// Every entry must have both LogDate and Description; if one entry lacks either, the
			// whole result is null.
			String JSONString = jsonObject.get("arr").toString();
			JSONArray jsonArr = new JSONArray(JSONString);
			for (int j = 0; j < jsonArr.length(); j++) {
				JSONObject item = jsonArr.getJSONObject(j);
				Event base = new Event();
				base.LogDate = item.getString("LogDate");
				base.Description = item.getString("Description");
				priceList.add(base);
			}
		} catch (Exception e) {
			priceList = null;
		}
		return priceList;
	}

}
