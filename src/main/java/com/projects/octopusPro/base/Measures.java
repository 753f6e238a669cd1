package com.projects.octopusPro.base;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Measures {
	public String nameSite;
	public float totalWeightScore;

	public Measures() {
	}

	/**
	 * Expects the JSON text of jsonObject to parse as an array of site scores.
	 */
	@SuppressLint("NewApi")
	public static List<Measures> IncidentList(JSONObject jsonObject)
			throws Exception {
		List<Measures> incidentsList = null;
		incidentsList = new ArrayList<Measures>();
		String JSONString = jsonObject.toString();
		JSONArray jsonArr = new JSONArray(JSONString);
		for (int j = 0; j < jsonArr.length(); j++) {
			JSONObject item = jsonArr.getJSONObject(j);
			Measures measures = new Measures();
			measures.nameSite = item.getString("SiteName");
			// getInt drops the fraction before the value is stored as a float, so 7.8 becomes 7.0.
			measures.totalWeightScore = item.getInt("TotalWeightScore");
			incidentsList.add(measures);
		}
		return incidentsList;
	}
}
