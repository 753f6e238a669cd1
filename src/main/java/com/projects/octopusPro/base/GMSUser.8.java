package com.projects.octopusPro.base;
import android.graphics.Bitmap;
import android.location.Location;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsDone;
import com.projects.octopusPro.events.GMSUserGetMessagesDone;
import com.projects.octopusPro.events.GMSUserGetVehicleDone;
import com.projects.octopusPro.events.GMSUserGetVehicleResult;
import com.projects.octopusPro.events.GMSUserInShiftDone;
import com.projects.octopusPro.events.GMSUserInShiftResult;
import com.projects.octopusPro.events.GMSUserPushDone;
import com.projects.octopusPro.events.GMSUserSendMessageResult;
import com.projects.octopusPro.events.GMSUserSignUpDone;
import com.projects.octopusPro.events.GMSUserSignUpResult;
import com.projects.octopusPro.events.GMSUserUploadImageDone;
import com.projects.octopusPro.events.GMSUserUploadImageResult;
import com.projects.octopusPro.tools.Logs;
import com.projects.tasks.IsUserInshiftTask;
import com.projects.tasks.UploadEquipmentOwnerSiginitureTask;
import com.projects.tasks.UploadLogsFileTask;
import com.projects.tasks.UploadWeaponOwnerSiginitureTask;
import com.projects.tasks.getOrganizationVehicleByPlateTask;
import com.projects.tasks.sendMessageTask;
import com.projects.tasks.signupTask;
import com.projects.tasks.uploadRecordTask;
import com.projects.tasks.uploadSignatureImageTask;
import com.projects.tasks.uploadVisitorImageTask;
import com.projects.tasks.uploadVisitorSignatureImageTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client-side holder for one user. Every request method hands its work to a task and reports back
 * only through the event passed in, so no method returns a result directly.
 */
public class GMSUser {
 
	/**
	 * The current user. signUp replaces it on success, and nothing in this class clears it.
	 */
	public static GMSUser user;
	public JSONObject userDetails;


	/* Uploads the record file, then sends a message referring to the uploaded symbol */
	public void uploadRecord(final int groupid, final int userId, String filName, final Location location, final GMSUserUploadImageDone event) {
		// Runs in two stages. The event fires once, either after the upload fails or after the
		// follow-up message finishes. A successful upload alone never reports success.
		uploadRecordTask st = new uploadRecordTask(groupid, userId, filName, new GMSUserUploadImageResult() {

			@Override
			public void uploadImageResult(JSONObject res) {

				// The timestamp prefixes each log line. Z writes the zone as a numeric offset such
				// as +0200. SimpleDateFormat is not thread-safe, so each callback builds its own
				// formatter instead of sharing one.
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Calendar cal = Calendar.getInstance();
				String date =dateFormat.format( cal.getTime());
				// Upload responses count as failed when they contain "reason", whatever else they
				// hold. The resCode == 200 check used further down is not applied to them.
				if (!res.has("reason")) {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " upload Record : succeeded\r\n");
				} else {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " upload Record : not succeeded\r\n");
					try {
						event.uploadImageDone(res.getString("reason"), false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Stops here so a failed upload never goes on to send a message.
					return;
				}
				try {
					// The upload response must carry "symbol". The message refers to the uploaded
					// record by that value, not by the local file name.
					sendMessageTask st = new sendMessageTask(res.getString("symbol"), location,new GMSUserSendMessageResult() {

						@Override
						public void sendMessageResult(JSONObject res) {
							DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
							Calendar cal = Calendar.getInstance();
							String date =dateFormat.format( cal.getTime());
							if (!res.has("reason")) {
								if(GMSApplication.LogsVersion)
									Logs.GetInstance().appendLog(date+ " send Message : succeeded\r\n");
								// This is the only success report for uploadRecord, and it comes
								// after both stages have succeeded.
								event.uploadImageDone("", true);
								
							} else {
								if(GMSApplication.LogsVersion)
									Logs.GetInstance().appendLog(date+ " send Message : not succeeded\r\n");
								try {
									event.uploadImageDone(res.getString("reason"), false);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}});
					st.execute(null);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		st.execute(null);
	}

	/********** upload LogsFile **********/
	public void uploadLogsFile(String filName,final GMSUserUploadImageDone event) {
		UploadLogsFileTask st = new UploadLogsFileTask(filName, new GMSUserUploadImageResult() {

			@Override
			public void uploadImageResult(JSONObject res) {
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Calendar cal = Calendar.getInstance();
				String date =dateFormat.format( cal.getTime());
				// Same rule as the other uploads: an absent "reason" means success, and the
				// message passed on is then empty.
				if (!res.has("reason")) {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " upload Logs File : succeeded\r\n");
					event.uploadImageDone("", true);
				} else {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " upload Logs File : not succeeded\r\n");
					try {
						event.uploadImageDone(res.getString("reason"), false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				

			}
		});
		st.execute(null);
}

	/************************************* uplaod new signature  ******************************************/
	public void uploadSignatureImage(String qrcode ,Bitmap selImage, final GMSUserUploadImageDone event) {

		// This and the four upload methods below differ only in the task they run and the log text
		// they write. The success rule and event arguments are identical.
		uploadSignatureImageTask st = new  uploadSignatureImageTask(qrcode,  selImage, new GMSUserUploadImageResult() {

			@Override
			public void uploadImageResult(JSONObject res) {
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Calendar cal = Calendar.getInstance();
				String date =dateFormat.format( cal.getTime());
				if (!res.has("reason")) {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " upload Signature Image : succeeded\r\n");
					event.uploadImageDone("", true);
				} else {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " upload Signature Image : not succeeded\r\n");
					try {
						event.uploadImageDone(res.getString("reason"), false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		st.execute(null);
	}


	/************************** Upload Visitor Signature Image*****************************/
	public void uploadVisitorSignatureImage(String qrcode , Bitmap selImage, final GMSUserUploadImageDone event) {

		uploadVisitorSignatureImageTask st = new  uploadVisitorSignatureImageTask(qrcode,  selImage, new GMSUserUploadImageResult() {

			@Override
			public void uploadImageResult(JSONObject res) {
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Calendar cal = Calendar.getInstance();
				String date =dateFormat.format( cal.getTime());
				if (!res.has("reason")) {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " upload Visitor Signature Image : succeeded\r\n");
					event.uploadImageDone("", true);
				} else {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " upload Visitor Signature Image : not succeeded\r\n");
					try {
						event.uploadImageDone(res.getString("reason"), false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		st.execute(null);
	}
	
	/****************Upload weapon Owner Siginiture***********/
	public void UploadWeaponOwnerSiginiture(String WeaponId ,Bitmap selImage, final GMSUserUploadImageDone event) {
		UploadWeaponOwnerSiginitureTask st = new  UploadWeaponOwnerSiginitureTask(WeaponId,  selImage, new GMSUserUploadImageResult() {

			@Override
			public void uploadImageResult(JSONObject res) {
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Calendar cal = Calendar.getInstance();
				String date =dateFormat.format( cal.getTime());
				if (!res.has("reason")) {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " Upload Weapon Owner Siginiture : succeeded\r\n");
					event.uploadImageDone("", true);
				} else {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " Upload Weapon Owner Siginiture : not succeeded\r\n");
					try {
						event.uploadImageDone(res.getString("reason"), false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		st.execute(null);
	}

	/****************Upload Equipment Owner Siginiture***********/
	public void UploadEquipmentOwnerSiginiture(String EquipmentId ,Bitmap selImage, final GMSUserUploadImageDone event) {
		UploadEquipmentOwnerSiginitureTask st = new  UploadEquipmentOwnerSiginitureTask(EquipmentId,  selImage, new GMSUserUploadImageResult() {

			@Override
			public void uploadImageResult(JSONObject res) {
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Calendar cal = Calendar.getInstance();
				String date =dateFormat.format( cal.getTime());
				if (!res.has("reason")) {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " Upload Equipment Owner Siginiture : succeeded\r\n");
					event.uploadImageDone("", true);
				} else {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " Upload Equipment Owner Siginiture : not succeeded\r\n");
					try {
						event.uploadImageDone(res.getString("reason"), false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		st.execute(null);
	}

	/****************Upload Visitor Image***********/
	public void UploadVisitorImage(String AppointmentId ,Bitmap selImage, final GMSUserUploadImageDone event) {
		uploadVisitorImageTask st = new  uploadVisitorImageTask(AppointmentId,  selImage, new GMSUserUploadImageResult() {

			@Override
			public void uploadImageResult(JSONObject res) {
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Calendar cal = Calendar.getInstance();
				String date =dateFormat.format( cal.getTime());
				if (!res.has("reason")) {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " Upload Visitor Image : succeeded\r\n");
					event.uploadImageDone("", true);
				} else {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ " Upload Visitor Image : not succeeded\r\n");
					try {
						event.uploadImageDone(res.getString("reason"), false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		st.execute(null);
	}

	
	/* On success creates the current user from the returned id and stores the password */
	public static void signUp(String username, final String pass, String organization,String token, String fname, String lname, String tz, String sPhone,String deviceId, final GMSUserSignUpDone event) {
		// pass is final because the callback stores it after sign-up succeeds.
		signupTask st = new signupTask(username,pass, organization, token, fname, lname, tz, sPhone, deviceId, new GMSUserSignUpResult() {
			@Override
			public void signUpResult(JSONObject res) {
				try {
					// Sign-up, vehicle lookup, in-shift and the shared handlers below decide
					// success only on resCode 200. A response without resCode throws from getInt
					// and goes to the catch.
					boolean success = res.getInt("resCode") == 200;
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					Calendar cal = Calendar.getInstance();
					String date =dateFormat.format( cal.getTime());
					if (success) {
						if(GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(date+ " sign up : succeeded\r\n");
						// The new user is built before the event fires, so the signUpDone handler
						// can already read GMSUser.user.
						GMSUser.user = new GMSUser(res.getString("RequestUserId"));
						// userDetails starts with only "UserId". Any details held by a previous
						// user object are not carried over.
						JSONObject x = new JSONObject();
						x.put("UserId", res.getString("RequestUserId"));
						GMSUser.user.userDetails = x;
						GMSUser.user.setString("pass", pass);
						
					}else{
						if(GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(date+ " sign up : not succeeded\r\n");
					}
					// Success is reported with a null message, unlike the other callbacks, which
					// pass "". On failure "reason" takes precedence over "Message".
					if (success)
						
						event.signUpDone(null, true);
					
					else
						if (res.has("reason"))
							event.signUpDone(res.getString("reason"), false);
						else
							event.signUpDone(res.getString("Message"), false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		st.execute(null);
	}
	

	public void getOrganizationVehicleByPlate(String carPlate,final GMSUserGetVehicleDone event) {
		getOrganizationVehicleByPlateTask st = new getOrganizationVehicleByPlateTask(carPlate, new GMSUserGetVehicleResult() {
			@Override
			public void getVehicleResult(JSONObject res) {
				try {
					// Unlike signUp, a parse failure here still reaches the caller, as the "ERROR"
					// call in the catch below.
					boolean success = res.getInt("resCode") == 200;
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					Calendar cal = Calendar.getInstance();
					String date =dateFormat.format( cal.getTime());
					if (success) {
						if(GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(date+ " get Organization Vehicle By Plate : succeeded\r\n");
						event.getVehicleDone("",true,res);
					}else{
						if(GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(date+ " get Organization Vehicle By Plate : not succeeded\r\n");
						// The vehicle is handed on only on success. Failure always passes null
						// data.
						if (res.has("reason"))
							event.getVehicleDone(res.getString("reason"), false, null);
						else
							event.getVehicleDone(res.getString("Message"), false,  null);
					}
				} catch (JSONException e) {
					// Reached when resCode is missing, or when neither "reason" nor "Message"
					// exists on failure.
					event.getVehicleDone("ERROR", false,  null);
					e.printStackTrace();
				}
			}
		});
		st.execute(null);
	}

	 public void GetUserInShift(final GMSUserInShiftDone event) {
		 // The log text says "Get Queries", so in-shift results appear under that name in the log
		 // file.
		 IsUserInshiftTask st = new IsUserInshiftTask(new GMSUserInShiftResult() {
				@Override
				public void userInShiftResult(JSONObject res) {

					 DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					 Calendar cal = Calendar.getInstance();
					 String date = dateFormat.format(cal.getTime());
					try {
						boolean success = res.getInt("resCode") == 200;
						if (success) {
							if(GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(date+" Get Queries : succeeded\r\n");
							event.userInShiftDone("", true,res );
							
						} else {
							if(GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(date+" Get Queries : not succeeded\r\n");
							if (res.has("reason"))
								event.userInShiftDone(res.getString("reason"), false, null);
							else
								event.userInShiftDone(res.getString("Message"), false, null);
						}
					} catch (Exception e) {
						event.userInShiftDone("error", false,  null);
						e.printStackTrace();
					}
				}
			});
				st.execute(null);
	}
	 /* Shared handler for message list results */
		public static void getMessagesResult(JSONObject res,GMSUserGetMessagesDone event,String methodname){
			// methodname is joined straight onto the timestamp, so it should start with a space to
			// match the other log lines.
			try {
				boolean success = res.getInt("resCode") == 200;
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Calendar cal = Calendar.getInstance();
				String date =dateFormat.format( cal.getTime());
				if (success) {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ methodname+" : succeeded\r\n");
					// On success the list comes from "arr". A response that reports 200 but has no
					// "arr" ends in the catch.
					event.getMessagesDone("", true, res.getJSONArray("arr"));
				} else {
					if(GMSApplication.LogsVersion)
						Logs.GetInstance().appendLog(date+ methodname+ " : not succeeded\r\n");
					if (res.has("reason"))
						event.getMessagesDone(res.getString("reason"), false,  null);
					else
						event.getMessagesDone(res.getString("Message"), false, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	/* getMessage */
	public static void getMessageResult(JSONObject res,GMSUserGetMessageDetailsDone event,String methodname){
		try {
			boolean success = res.getInt("resCode") == 200;
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			Calendar cal = Calendar.getInstance();
			String date =dateFormat.format( cal.getTime());
			if (success) {
				if(GMSApplication.LogsVersion)
					Logs.GetInstance().appendLog(date+ methodname+" : succeeded\r\n");
				// The whole response is passed as the details object, not a sub-entry of it.
				event.getMessageDetailsDone("",true,res );

			} else {
				if(GMSApplication.LogsVersion)
					Logs.GetInstance().appendLog(date+ methodname+" : not succeeded\r\n");
				if (res.has("reason"))
					event.getMessageDetailsDone(res.getString("reason"), false, null);
				else
					event.getMessageDetailsDone(res.getString("Message"), false, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/* Shared handler for push results */
	public static void pushResult(JSONObject res ,GMSUserPushDone event,String methodname) {
		try {
			boolean success = res.getInt("resCode") == 200;
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			Calendar cal = Calendar.getInstance();
			String date =dateFormat.format( cal.getTime());
			if (success) {
				if(GMSApplication.LogsVersion)
					Logs.GetInstance().appendLog(date+ methodname+" : succeeded\r\n");
				// On success the message argument is the server's "Res" value, not an empty
				// string.
				event.pushDone(res.getString("Res"), true);
			} else {
				if(GMSApplication.LogsVersion)
					Logs.GetInstance().appendLog(date+ methodname+": not succeeded\r\n");
				if (res.has("reason"))
					event.pushDone(res.getString("reason"), false);
				else
					event.pushDone(res.getString("Message"), false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/* Shared handler for upload results; a "reason" entry marks failure */
	public static void uploadImageResult(JSONObject res,GMSUserUploadImageDone event,String methodname) {

		// Same success rule and events as the per-upload callbacks above, with methodname
		// supplying the log text. A missing "reason" is the only success signal here.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		Calendar cal = Calendar.getInstance();
		String date =dateFormat.format( cal.getTime());
		if (!res.has("reason")) {
			if(GMSApplication.LogsVersion)
				Logs.GetInstance().appendLog(date+ methodname+ " : succeeded\r\n");
			event.uploadImageDone("", true);
		} else {
			if(GMSApplication.LogsVersion)
				Logs.GetInstance().appendLog(date+ methodname+": not succeeded\r\n");
			try {
				event.uploadImageDone(res.getString("reason"), false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}



}
