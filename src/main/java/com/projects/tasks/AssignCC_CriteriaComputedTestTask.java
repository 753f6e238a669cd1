/*
 * Sends one computed-test record for a criterion to the server off the UI thread and hands the
 * reply to the caller's callback on the UI thread. doInBackground nests the fields under
 * CC_CriteriaComputedTest next to the current user's OrganizationLink and POSTs the result to
 * /AssignCC_CriteriaComputedTest. The parsed reply is stored in json2 for onPostExecute. If
 * building the body or sending it throws an IOException or JSONException, json2 stays null and the
 * callback receives null.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.events.GMSUserCreateUpdateVisitorResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AssignCC_CriteriaComputedTestTask extends
		AsyncTask<Void, Void, Void> {
	private int CCCriteriaId;
	private String Remark;
	private String TesterName;
	private String TesterPosition;
	private String TestScore;
	private String Cc_SiteId;

	private GMSUserCreateUpdateVisitorResult gmsEvte;

	private JSONObject json2;

	public AssignCC_CriteriaComputedTestTask(int CCCriteriaId, String Remark,
			String TesterName, String TesterPosition, String TestScore,
			String Cc_SiteId,
			GMSUserCreateUpdateVisitorResult gmsEvte) {
		this.gmsEvte = gmsEvte;
		this.CCCriteriaId = CCCriteriaId;
		this.Remark=Remark;
		this.TesterName=TesterName;
		this.TesterPosition=TesterPosition;
		this.TestScore=TestScore;
		this.Cc_SiteId=Cc_SiteId;

	}

	@Override
	protected Void doInBackground(Void... params) {

		try {
		
			JSONParser jsonParser = new JSONParser();
			JSONObject json = new JSONObject();
			
				
				JSONObject jObject = new JSONObject();
				jObject.put("CCCriteriaId", CCCriteriaId);
				jObject.put("Remark", Remark);
				
				// CheckedItems, FaultItems and ReporterUserId are always sent as 0, whatever
				// values the caller holds.
				jObject.put("CheckedItems", 0);
				jObject.put("FaultItems", 0);
				SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
				Date date = new Date();
				df.format(date);
				// With org.json, putting a null value removes the key, so the body carries no
				// TestDate entry at all.
				jObject.put("TestDate", null);
				jObject.put("ReporterUserId", 0);
				jObject.put("TesterName", TesterName);
				jObject.put("TesterPosition", TesterPosition);
				jObject.put("TestScore", TestScore);
				jObject.put("Cc_SiteId", Cc_SiteId);
				json.put("CC_CriteriaComputedTest", jObject);
			
			// OrganizationLink sits at the top level of the body, beside the nested record rather
			// than inside it.
			json.put("OrganizationLink",GMSUser.getCurrentUser().getString("OrganizationLink"));
			String url = GMSApplication.ServerURL + "/AssignCC_CriteriaComputedTest";
			json2 = jsonParser.makeHttpRequest(url, "POST", json);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs on the UI thread after doInBackground, so json2 is already set, or still null if
		// the request failed.
		gmsEvte.createUpdateVisitorResult(json2);
	}

}
