package com.projects.octopusPro.base;
import android.graphics.Bitmap;
import android.location.Location;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetRemoteDoorDone;
import com.projects.octopusPro.events.GMSUserGetRemoteDoorResult;
import com.projects.octopusPro.events.GMSUserGetVisitorsDone;
import com.projects.octopusPro.events.GMSUserGetVisitorsResult;
import com.projects.octopusPro.events.GMSUserPushDone;
import com.projects.octopusPro.events.GMSUserPushResult;
import com.projects.octopusPro.events.GMSUserUploadImageDone;
import com.projects.octopusPro.events.GMSUserUploadImageResult;
import com.projects.octopusPro.tools.Logs;
import com.projects.tasks.CreateLogisticTaskTask;
import com.projects.tasks.CreateScanTokenFromBarCodeTask;
import com.projects.tasks.ReportScanPointRouteTimeOutTask;
import com.projects.tasks.ReportScanPointTask;
import com.projects.tasks.SendLocationsTask;
import com.projects.tasks.SendUserIsletVolumeAlarmTask;
import com.projects.tasks.UploadAnonimousEventImageTask;
import com.projects.tasks.getOrganizationRemoteDialNumsTask;
import com.projects.tasks.getOrganizationRemoteDoorTask;
import com.projects.tasks.getVisitiorsTask;
import com.projects.tasks.uploadImageTask;
import com.projects.tasks.uploadQueryImageTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client-side facade over the server tasks. Each method starts one task and turns its JSON reply
 * into a callback carrying a message and a success flag. A line is appended to Logs only when
 * GMSApplication.LogsVersion is set.
 */
public class GMSUser {

	/**
	 * The message handed to event is empty on both outcomes, so no server text reaches the caller;
	 * only the flag tells them apart.
	 */
	public void CreateScanTokenFromBarCode(String Token, int ScanPointRouetId, String ScanPointName, String latitude, String longitude, String ScanMessage, final GMSUserPushDone event) {
		new CreateScanTokenFromBarCodeTask(Token, ScanPointRouetId, ScanPointName, latitude, longitude, ScanMessage,new GMSUserPushResult() {

			@Override
			public void pushResult(JSONObject res) {
				boolean succ= true;
				try {
					// Success means resCode is exactly 200. If resCode is missing, getInt throws,
					// the catch below only prints it, and event is never called.
					if (res.getInt("resCode") == 200)
						succ = true;
					else
						succ = false;
					// Each reply gets its own formatter, since SimpleDateFormat keeps internal
					// state and must not be shared across threads. The Z pattern writes a numeric
					// zone offset such as +0200.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
					if (succ)
					{
						if (GMSApplication.LogsVersion)							
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Create Logistic Mission : succeeded\r\n");
						event.pushDone("", true);
					}
					else
					{
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Create Logistic Mission : not succeeded\r\n");
						if (res.has("reason"))
							event.pushDone("", false);
						else
							event.pushDone("", false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute(null);
	}
	public void SendUserIsletVolumeAlarm(boolean is, final GMSUserPushDone event) {
		new SendUserIsletVolumeAlarmTask(is, new GMSUserPushResult() {

			@Override
			public void pushResult(JSONObject res) {
				boolean succ= true;
				try {
					if (res.getInt("resCode") == 200)
						succ = true;
					else
						succ = false;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
					if (succ)
					{
						if (GMSApplication.LogsVersion)							
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Report Scan Point : succeeded\r\n");
						// Res is read only on success. If it is absent, the exception skips the
						// callback even though resCode was 200.
						event.pushDone(res.getString("Res"), true);
					}
					else
					{
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Report Scan Point : not succeeded\r\n");
						// reason is preferred and Message is the fallback. If neither key exists,
						// getString throws and event gets nothing.
						if (res.has("reason"))
							event.pushDone(res.getString("reason"), false);
						else
							event.pushDone(res.getString("Message"), false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute(null);
	}
	public void CreateLogisticMission(String groupid, String desc, String logisticFacility, final GMSUserPushDone event) {
		new CreateLogisticTaskTask(groupid, desc, logisticFacility, new GMSUserPushResult() {

			@Override
			public void pushResult(JSONObject res) {
				boolean succ= true;
				try {
					if (res.getInt("resCode") == 200)
						succ = true;
					else
						succ = false;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
					if (succ)
					{
						if (GMSApplication.LogsVersion)							
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Create Logistic Mission : succeeded\r\n");
						event.pushDone(res.getString("Res"), true);
					}
					else
					{
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Create Logistic Mission : not succeeded\r\n");
						if (res.has("reason"))
							event.pushDone(res.getString("reason"), false);
						else
							event.pushDone(res.getString("Message"), false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute(null);
	}
	public void SendLocations(JSONArray locs, final GMSUserPushDone event) {
		new SendLocationsTask(locs, new GMSUserPushResult() {

			@Override
			public void pushResult(JSONObject res) {
				boolean succ= true;
				try {
					if (res.getInt("resCode") == 200)
						succ = true;
					else
						succ = false;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
					if (succ)
					{
						if (GMSApplication.LogsVersion)							
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Send Locations : succeeded\r\n");
						event.pushDone("", true);
					}
					else
					{
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Send Locations : not succeeded\r\n");
						if (res.has("reason"))
							event.pushDone(res.getString("reason"), false);
						else
							event.pushDone(res.getString("Message"), false);
					}
				} catch (Exception e) {
					// Unlike the sibling methods, a reply that cannot be read still reports false
					// with an empty message, so the caller is told instead of left waiting.
					event.pushDone("", false);
					e.printStackTrace();
				}
			}
		}).execute(null);
	}
	public void ReportScanPoint(String code, Location loc, String rema, final GMSUserPushDone event) {
		new ReportScanPointTask(code, loc, rema,new GMSUserPushResult() {

			@Override
			public void pushResult(JSONObject res) {
				boolean succ= true;
				try {
					if (res.getInt("resCode") == 200)
						succ = true;
					else
						succ = false;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
					if (succ)
					{
						if (GMSApplication.LogsVersion)							
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Report Scan Point : succeeded\r\n");
						event.pushDone(res.getString("Res"), true);
					}
					else
					{
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Report Scan Point : not succeeded\r\n");
						if (res.has("reason"))
							event.pushDone(res.getString("reason"), false);
						else
							event.pushDone(res.getString("Message"), false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute(null);
	}
	public void ReportScanPointRouteTimeOut( final GMSUserPushDone event) {
		new ReportScanPointRouteTimeOutTask(new GMSUserPushResult() {

			@Override
			public void pushResult(JSONObject res) {
				boolean succ= true;
				try {
					if (res.getInt("resCode") == 200)
						succ = true;
					else
						succ = false;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
					if (succ)
					{
						if (GMSApplication.LogsVersion)							
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Report Scan Point Route Time Out : succeeded\r\n");
						// A route timeout is reported to event as success either way.
						// CompletedSuccesfully only chooses which of the two fixed messages is
						// sent. If that key is missing, the exception skips the callback.
						if (res.getBoolean("CompletedSuccesfully"))
							event.pushDone("\u00d7\u201d\u00ef\u00bf\u00bd?\u00d7\u00a1\u00ef\u00bf\u00bd?\u00d7\u2022\u00ef\u00bf\u00bd? \u00d7\u00a0\u00d7\u00a1\u00d7\u00a8\u00d7\u00a7 \u00d7\u2018\u00d7\u201d\u00d7\u00a6\u00ef\u00bf\u00bd?\u00d7\u2014\u00d7\u201d", true);
						else
							event.pushDone("\u00ef\u00bf\u00bd?\u00ef\u00bf\u00bd? \u00d7\u203a\u00ef\u00bf\u00bd? \u00d7\u201d\u00d7\u00a0\u00d7\u00a7\u00d7\u2022\u00d7\u201c\u00d7\u2022\u00d7\u00aa \u00d7\u00a0\u00d7\u00a1\u00d7\u00a8\u00d7\u00a7\u00d7\u2022 \u00d7\u2018\u00d7\u2013\u00ef\u00bf\u00bd?\u00ef\u00bf\u00bd? \u00d7\u2018\u00ef\u00bf\u00bd?\u00d7\u00a1\u00ef\u00bf\u00bd?\u00d7\u2022\u00ef\u00bf\u00bd?", true);
					}
					else
					{
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Report Scan Point Route Time Out : not succeeded\r\n");
						if (res.has("reason"))
							event.pushDone(res.getString("reason"), false);
						else
							event.pushDone(res.getString("Message"), false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute(null);
	}
	public void GetVisitors(final GMSUserGetVisitorsDone event){
		JSONObject usrDetails;
		try {
			usrDetails = getUserDetails();
			// UserId is read before the task starts. If it is missing, the outer catch takes it,
			// no request is sent and event is never called.
			new getVisitiorsTask(usrDetails.getString("UserId"), new GMSUserGetVisitorsResult(){

				@Override
				public void getVisitorsResult(JSONObject res) {
					try {
						boolean succ= true;
						if (res.getInt("resCode") == 200)
							succ = true;
						else
							succ = false;
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
						if (succ)
						{
							if (GMSApplication.LogsVersion)							
								Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Get Visitors : succeeded\r\n");
							// On success the error text is null and arr carries the list. On
							// failure the list is null.
							event.getVisitorsDone(null, succ, res.getJSONArray("arr"));
						}
						else
						{
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Get Visitors : not succeeded\r\n");
							// Only reason is read here, with no Message fallback, so a reply
							// without it yields no callback.
							event.getVisitorsDone(res.getString("reason"), succ,null);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}).execute(null);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Reuses the visitors callback types, so dial numbers arrive through getVisitorsDone. The
	 * request is keyed by OrganizationLink rather than UserId.
	 */
	public void getOrganizationRemoteDialNums(final GMSUserGetVisitorsDone event) {
		JSONObject usrDetails;
		try {
			usrDetails = getUserDetails();
			new getOrganizationRemoteDialNumsTask(usrDetails.getString("OrganizationLink")
					, new GMSUserGetVisitorsResult(){

				@Override
				public void getVisitorsResult(JSONObject res) {
					try {
						boolean succ= true;
						if (res.getInt("resCode") == 200)
							succ = true;
						else
							succ = false;
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
						if (succ)
						{
							if (GMSApplication.LogsVersion)							
								Logs.GetInstance().appendLog(currentDateTimeString +" "+ "get Organization Remote Dial Nums : succeeded\r\n");
							event.getVisitorsDone(null, succ, res.getJSONArray("arr"));
						}
						else
						{
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(currentDateTimeString +" "+ "get Organization Remote Dial Nums : not succeeded\r\n");
							event.getVisitorsDone(res.getString("reason"), succ,null);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}).execute(null);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Same shape as GetVisitors but keyed by OrganizationLink. The door list comes from arr and is
	 * null on failure.
	 */
	public void GetRemoteDoorList(final GMSUserGetRemoteDoorDone event){
		JSONObject usrDetails;
		try {
			usrDetails = getUserDetails();
			new getOrganizationRemoteDoorTask(usrDetails.getString("OrganizationLink"), new GMSUserGetRemoteDoorResult(){

				@Override
				public void getRemoteDoorResult(JSONObject res) {
					try {
						boolean succ= true;
						if (res.getInt("resCode") == 200)
							succ = true;
						else
							succ = false;
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
						if (succ)
						{
							if (GMSApplication.LogsVersion)							
								Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Get Remote Door List : succeeded\r\n");
							event.getRemoteDoorDone(null, succ, res.getJSONArray("arr"));
						}
						else
						{
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(currentDateTimeString +" "+ "Get Remote Door List : not succeeded\r\n");
							event.getRemoteDoorDone(res.getString("reason"), succ,null);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}).execute(null);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	public void uploadImage(Bitmap selImage, final GMSUserUploadImageDone event)
	{
		JSONObject usrDetails;
		try {
			usrDetails = getUserDetails();
			new uploadImageTask(usrDetails.getString("UserId"), selImage, new GMSUserUploadImageResult() {
				@Override
				public void uploadImageResult(JSONObject res) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
					// Uploads judge success only by the absence of reason; resCode is not
					// consulted here.
					if (!res.has("reason")) {
						if (GMSApplication.LogsVersion)							
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "upload Image : succeeded\r\n");
						event.uploadImageDone("", true);
					} else {
						try {
							if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "upload Image : not succeeded\r\n");
							event.uploadImageDone(res.getString("reason"), false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			}).execute(null);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	
	}
	public void UploadAnonimousEventImage(Bitmap selImage, final GMSUserUploadImageDone event)
	{
		JSONObject usrDetails;
		try {
			usrDetails = getUserDetails();
			new UploadAnonimousEventImageTask(usrDetails.getString("UserId"), selImage, new GMSUserUploadImageResult() {
				@Override
				public void uploadImageResult(JSONObject res) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
					if (!res.has("reason")) {
						if (GMSApplication.LogsVersion)							
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "upload Image : succeeded\r\n");
						try {
							// JSON keys are case-sensitive. This reads lowercase res, which is
							// distinct from the Res used by the push calls. The same key is passed
							// on both outcomes.
							event.uploadImageDone(res.getString("res"), true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						try {
							if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "upload Image : not succeeded\r\n");
							event.uploadImageDone(res.getString("res"), false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			}).execute(null);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	
	}
	/**
	 * Needs no user details; the upload is tied to ComputedPresetReportId alone.
	 */
	public void uploadQueryImage(String ComputedPresetReportId, Bitmap selImage, final GMSUserUploadImageDone event)
	{
		new uploadQueryImageTask(ComputedPresetReportId, selImage, new GMSUserUploadImageResult() {
			@Override
			public void uploadImageResult(JSONObject res) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
				if (!res.has("reason")) {
					if (GMSApplication.LogsVersion)							
						Logs.GetInstance().appendLog(currentDateTimeString +" "+ "upload Query Image : succeeded\r\n");
					event.uploadImageDone("", true);
				} else {
					try {
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(currentDateTimeString +" "+ "upload Query Image : not succeeded\r\n");
						event.uploadImageDone(res.getString("reason"), false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}).execute(null);
	
	}

}
