/*
 * Fetches the next category test count from the scc.svc service. The organisation link and mission
 * status are posted with fixed paging and sorting values. The reply goes to a
 * GMSUserGetQRscanTypeResult callback through getQRVisitorResult on the main thread. json2 carries
 * the reply and is null after an IOException or JSONException.
 */
package com.projects.tasks;

import android.os.AsyncTask;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetQRscanTypeResult;
import com.projects.octopusPro.tools.JSONParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCCNextCategoryTestCountTask extends AsyncTask<Void, Void, Void> {

	private GMSUserGetQRscanTypeResult gmsEvent;
	private JSONObject json2;
	private String OrganizationLink;
	private int MissionStatus;

	public GetCCNextCategoryTestCountTask(int MissionStatus,String OrganizationLink,GMSUserGetQRscanTypeResult gms) { 
		this.gmsEvent = gms;
		this.OrganizationLink=OrganizationLink;
		this.MissionStatus=MissionStatus;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONParser jsonParser = new JSONParser();

			JSONObject json = new JSONObject();
		
			json.put("OrganizationLink", OrganizationLink);
			json.put("MissionStatus", MissionStatus);
			// StartIndex 0, NumberOfRecords 0, bDesc true and empty SortField and SearchStr are
			// always sent; only OrganizationLink and MissionStatus vary.
			json.put("StartIndex", 0);
			json.put("NumberOfRecords", 0);
			json.put("bDesc", true);
			json.put("SortField", "");
			json.put("SearchStr", "");
			json.put("Language", Locale.getDefault().getLanguage());
			
			
			String sccUrl = GMSApplication.ServerURL;
			
			// Drops the last 15 characters of ServerURL and then appends "/scc.svc"; a
			// 40-character ServerURL keeps its first 25. ServerURL must have at least 15
			// characters, or substring throws StringIndexOutOfBoundsException, which neither catch
			// below handles.
			sccUrl = sccUrl.substring(0, sccUrl.length()-15);
			
			sccUrl+= "/scc.svc";
			
			json2 = jsonParser.makeHttpRequest(sccUrl+"/GetCCNextCategoryTestCount", "POST", json);

		} catch (IOException ex) {
			ex.printStackTrace();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void paramResult) {
		gmsEvent.getQRVisitorResult(json2);
	}
}
