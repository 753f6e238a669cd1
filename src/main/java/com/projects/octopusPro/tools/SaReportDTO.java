/*
 * Holds one audit report's id, computed report, categories with questions, closed flag and nested
 * picture lists. They are set once through the full constructor and read through getters; there
 * are no setters.
 */
package com.projects.octopusPro.tools;

import com.projects.octopusPro.activities.SA.SASecondActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An audit report kept in WelcomeActivity.qe while offline, with its answers and pictures.
 */
public class SaReportDTO {

	private String sAReportId;
	private JSONObject sAComputedReport;
	private JSONArray catAndQuestion;
	private boolean close;
	/**
	 * Stored by reference, like the JSON fields, so later changes to the lists passed in show
	 * through getimages.
	 */
	private List<List<SASecondActivity.imageDetails>> images;

	/**
	 * Leaves every field null and close false, with no way to fill them in afterwards.
	 */
	public SaReportDTO() {
	}

	public SaReportDTO(String sAReportId, JSONObject sAComputedReport, JSONArray catAndQuestion, boolean close,
			List<List<SASecondActivity.imageDetails>> images) {
		this.sAReportId = sAReportId;
		this.sAComputedReport = sAComputedReport;
		this.catAndQuestion = catAndQuestion;
		this.close = close;
		this.images = images;
	}

	public String getsAReportId() {
		return sAReportId;
	}

	public JSONObject getsAComputedReport() {
		return sAComputedReport;
	}

	public JSONArray getcatAndQuestion() {
		return catAndQuestion;
	}

	public boolean getclose() {
		return close;
	}

	public List<List<SASecondActivity.imageDetails>> getimages() {
		return images;
	}
}
