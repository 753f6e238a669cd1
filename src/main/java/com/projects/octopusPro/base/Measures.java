/*
 * Turns a JSON array of sites into pairs of site name and total weight score. An empty array gives
 * an empty list, and any malformed entry throws to the caller.
 */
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
	 * Reads the site scores of a GetSites list.
	 */
	@SuppressLint("NewApi")
	public static List<Measures> IncidentList(JSONArray jsonArr)
			throws Exception {
		List<Measures> incidentsList = null;
		incidentsList = new ArrayList<Measures>();
		for (int j = 0; j < jsonArr.length(); j++) {
			JSONObject item = jsonArr.getJSONObject(j);
			Measures measures = new Measures();
			measures.nameSite = item.getString("SiteName");
			// The double is narrowed to float, which keeps only about seven significant digits.
			measures.totalWeightScore = (float) item.getDouble("TotalWeightScore");
			incidentsList.add(measures);
		}
		return incidentsList;
	}
}
