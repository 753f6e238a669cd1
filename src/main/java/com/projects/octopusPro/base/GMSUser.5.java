package com.projects.octopusPro.base;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.R;
import com.projects.octopusPro.events.GMSUserEnabledDone;
import com.projects.octopusPro.events.GMSUserEnabledResult;
import com.projects.octopusPro.events.GMSUserGetQRscanTypeDone;
import com.projects.octopusPro.events.GMSUserGetQRscanTypeResult;
import com.projects.octopusPro.events.GMSUserLogoutDone;
import com.projects.octopusPro.events.GMSUserLogoutResult;
import com.projects.octopusPro.events.GMSUserPushDone;
import com.projects.octopusPro.events.GMSUserPushResult;
import com.projects.octopusPro.events.GMSUserSendMessageDone;
import com.projects.octopusPro.events.GMSUserSendMessageResult;
import com.projects.octopusPro.events.GMSUserSignUpResult;
import com.projects.octopusPro.tools.Logs;
import com.projects.octopusPro.tools.SecurePreferences;
import com.projects.tasks.GetApiUrlTask;
import com.projects.tasks.GetScanPointTask;
import com.projects.tasks.getQRscanTypeTask;
import com.projects.tasks.logoutTask;
import com.projects.tasks.pushTask;
import com.projects.tasks.reportMissionEqipmentTask;
import com.projects.tasks.sendMessageTask;
import com.projects.tasks.setEndCustomMissionTask;
import com.projects.tasks.setShift2Task;
import com.projects.tasks.setShiftTask;
import com.projects.tasks.setStartCustomMissionTask;
import com.projects.tasks.userEnabledTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Starts server tasks for messaging, enabling, logout, missions, shifts, push
 * and QR scan lookups, and handles each task's result by logging it and
 * reporting back to the caller.
 */
public class GMSUser {
	/**
	 * This is set by Enabled and holds only UserId after that call.
	 */
	public JSONObject userDetails;
	/**
	 * This is shared by all instances and must be set before SetStartShift or GetApiUrlTask
	 * results arrive, since both read it there.
	 */
	public static Context c;
	/**
	 * The recording is sent by its id together with the location. A 200 response reports success
	 * with an empty message.
	 */
	public void SendAudioMessage(String audioid,Location loc,final GMSUserSendMessageDone event){
		new sendMessageTask(audioid,loc, new GMSUserSendMessageResult() {
			
			@Override
			public void sendMessageResult(JSONObject res) {
				
				try {
					boolean succeeded = true;
					int resCode = res.getInt("resCode");
					// Only exactly 200 counts as success. Any other code, including other 2xx
					// codes, takes the failure path.
					if (resCode != 200) {
						succeeded = false;
					}
					// The timestamp includes milliseconds and a numeric zone offset such as +0200,
					// formatted in the device's default time zone and locale. It is used only as a
					// prefix for log lines.
					DateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					Calendar cal = Calendar.getInstance();
					String date = dateFormat.format(cal.getTime());
					
					if (succeeded) {
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(
									date + " Send Audio Message : succeeded\r\n");
						event.sendMessageDone("", true);
					} else {
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(
									date + " Send Audio Message : not succeeded\r\n");
						
						// "reason" takes priority over "Message". If neither key is present,
						// getString throws and the caller gets no reply.
						if (res.has("reason"))
							event.sendMessageDone(res.getString("reason"), false);
						else
							event.sendMessageDone(res.getString("Message"), false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		})
		.execute(null);

		
	
	}
public void Enabled(String PNToken,final GMSUserEnabledDone event) {
		
		// Each call replaces userDetails, so afterwards it holds only UserId.
		userDetails = new JSONObject();
		
		try {
			userDetails.put("UserId", getString("UserId"));
			
			// UserId is read back from userDetails, so the task gets exactly the value just
			// stored.
			new userEnabledTask(PNToken, userDetails.getString("UserId"),new GMSUserEnabledResult() {
				
				@Override
				public void userEnabledResult(JSONObject res) {
					
					try {
						boolean succeeded = true;
						int resCode = res.getInt("resCode");
						if (resCode != 200) {
							succeeded = false;
						}
						DateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						Calendar cal = Calendar.getInstance();
						String date = dateFormat.format(cal.getTime());
						
						if (succeeded) {
							
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Enabled : succeeded\r\r\n");
							// A 200 response can still be a refusal. Response false is reported as
							// failure with a fixed message, while the log still records success.
							if(res.getBoolean("Response"))
								event.userEnabledDone("", true);
							else
								event.userEnabledDone("\u00d7\u201d\u00ef\u00bf\u00bd?\u00d7\u00a9\u00d7\u00aa\u00ef\u00bf\u00bd?\u00d7\u00a9 \u00ef\u00bf\u00bd?\u00ef\u00bf\u00bd? \u00ef\u00bf\u00bd?\u00d7\u2022\u00d7\u00a9\u00d7\u00a8 \u00d7\u2018\u00d7\u00a2\u00ef\u00bf\u00bd?\u00d7\u201c\u00d7\u00aa \u00d7\u00a0\u00d7\u2122\u00d7\u201d\u00d7\u2022\u00ef\u00bf\u00bd?", false);
						} else {
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Enabled : not succeeded\r\r\n");
							if (res.has("reason"))
								event.userEnabledDone(res.getString("reason"), false);
							else
								event.userEnabledDone(res.getString("Message"), false);
						}
						
						
					} catch (Exception e) {
					}
					

					
				}
			}).execute(null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
/**
 * This is static and reads no user details, so it can run before any user exists. It does depend
 * on GMSUser.c being set.
 */
public static void GetApiUrlTask(final String OrganizationLink,final GMSUserEnabledDone event) {
	
new GetApiUrlTask(OrganizationLink,new GMSUserEnabledResult() {
	
	@Override
	public void userEnabledResult(JSONObject res) {
		
		try {
			boolean succeeded = true;
			int resCode = res.getInt("resCode");
			if (resCode != 200) {
				succeeded = false;
			}
			
			
			
			if (succeeded) {
				if(res.getString("Response")!=null){
					// An empty Response is reported as failure with the codenotcorrect string.
					// That lookup uses the static context c, which must be set before this runs.
					if(!res.getString("Response").equals("")){
					
					// On success the message argument carries the Response value itself, not an
					// empty string.
					event.userEnabledDone(res.getString("Response"), true);
					}else{
						String cc=GMSUser.c.getResources().getString(R.string.codenotcorrect);
					event.userEnabledDone(cc, false);
					}
				}
			} else {
				
				
				if (res.has("reason"))
					event.userEnabledDone(res.getString("reason"), false);
				else
					event.userEnabledDone(res.getString("Message"), false);
			}
			
			
		} catch (Exception e) {
		}
		

		
	}
}).execute(null);
	
}
	public void Logout(final GMSUserLogoutDone event) {
		
	try {
		// The UserId is read before the task is created. If that read throws, no request is sent
		// and the callback is never called.
		new logoutTask(getUserDetails().getString("UserId"),
				new GMSUserLogoutResult() {
			
			@Override
			public void logoutResult(JSONObject res) {
				
				try {
					boolean succeeded = true;
					int resCode = res.getInt("resCode");
					if (resCode != 200) {
						succeeded = false;
					}
					DateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					Calendar cal = Calendar.getInstance();
					String date = dateFormat.format(cal.getTime());
					
					if (succeeded) {
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(
									date + " Logout : succeeded\r\n");
						event.logoutDone("", true);
					} else {
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(
									date + " Logout : not succeeded\r\n");
						
						if (res.has("reason"))
							event.logoutDone(res.getString("reason"), false);
						else
							event.logoutDone(res.getString("Message"), false);
					}
				} catch (Exception e) {
				}

				
			}
		}).execute(null);
	} catch (JSONException e) {
		e.printStackTrace();
	}
}
	public void ReportMissionEqipment(String CustomAssignmentId,String EquipmentDescription,final GMSUserLogoutDone event) {
		
		try {
			// The reply reuses the logout callback and the sign-up result interface because both
			// have the same message-plus-flag shape.
			new reportMissionEqipmentTask(getUserDetails().getString("UserId"),CustomAssignmentId,EquipmentDescription,
					new GMSUserSignUpResult() {
				
				@Override
				public void signUpResult(JSONObject res) {
					
					try {
						boolean succeeded = true;
						int resCode = res.getInt("resCode");
						if (resCode != 200) {
							succeeded = false;
						}
						DateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						Calendar cal = Calendar.getInstance();
						String date = dateFormat.format(cal.getTime());
						
						if (succeeded) {
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Report Mission Eqipment : succeeded\r\n");
							event.logoutDone("", true);
						} else {
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Report Mission Eqipment : not succeeded\r\n");
							
							if (res.has("reason"))
								event.logoutDone(res.getString("reason"), false);
							else
								event.logoutDone(res.getString("Message"), false);
						}
					} catch (Exception e) {
					}

					
				}
			}).execute(null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Ending a mission sends the description and location with the stored user's id.
	 */
	public void SetEndCustomMission(String CustomAssignmentId,String desc,final Location loc,final GMSUserLogoutDone event) {
		
		try {
			new setEndCustomMissionTask(getUserDetails().getString("UserId"),CustomAssignmentId,desc,loc,
					new GMSUserSignUpResult() {
				
				@Override
				public void signUpResult(JSONObject res) {
					
					try {
						boolean succeeded = true;
						int resCode = res.getInt("resCode");
						if (resCode != 200) {
							succeeded = false;
						}
						DateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						Calendar cal = Calendar.getInstance();
						String date = dateFormat.format(cal.getTime());
						
						if (succeeded) {
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Set End Custom Mission : succeeded\r\n");
							event.logoutDone("", true);
						} else {
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Set End Custom Mission : not succeeded\r\n");
							
							if (res.has("reason"))
								event.logoutDone(res.getString("reason"), false);
							else
								event.logoutDone(res.getString("Message"), false);
						}
					} catch (Exception e) {
					}

					
				}
			}).execute(null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Starting a mission sends only the mission id and location. The server's Res value is handed
	 * back on success.
	 */
	public void SetStartCustomMission(String id,final Location loc,final GMSUserLogoutDone event) {
		
		try {
			new setStartCustomMissionTask(getUserDetails().getString("UserId"),id,loc, new GMSUserSignUpResult() {
				
				@Override
				public void signUpResult(JSONObject res) {
					
					try {
						boolean succeeded = true;
						int resCode = res.getInt("resCode");
						if (resCode != 200) {
							succeeded = false;
						}
						DateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						Calendar cal = Calendar.getInstance();
						String date = dateFormat.format(cal.getTime());
						
						if (succeeded) {
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Set Start Custom Mission : succeeded\r\n");
							// Unlike the other mission calls, success passes the server's "Res"
							// value as the message instead of an empty string. If Res is missing,
							// the handler ends without a reply.
							event.logoutDone(res.getString("Res"), true);
						} else {
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Set Start Custom Mission : not succeeded\r\n");
							
							if (res.has("reason"))
								event.logoutDone(res.getString("reason"), false);
							else
								event.logoutDone(res.getString("Message"), false);
						}
					} catch (Exception e) {
					}

					
				}
			}).execute(null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * This shares setShiftTask with SetEndShift. The true flag marks the start of a shift.
	 */
	public void SetStartShift(Location loc,final String SiteId,final GMSUserLogoutDone event) {
		
		try {
			new setShiftTask(getUserDetails().getString("UserId"),SiteId,true,loc, new GMSUserSignUpResult() {
				
				@Override
				public void signUpResult(JSONObject res) {
					
					try {
						boolean succeeded = true;
						int resCode = res.getInt("resCode");
						if (resCode != 200) {
							succeeded = false;
						}
						DateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						Calendar cal = Calendar.getInstance();
						String date = dateFormat.format(cal.getTime());
						
						if (succeeded) {
							// LastSiteId is saved only on success and before the caller is
							// notified, so the callback already sees the new site. This needs the
							// static context c.
							SecurePreferences sp = new SecurePreferences(c);
							// commit() writes synchronously, so the value is stored before
							// logoutDone runs.
							sp.edit().putString("LastSiteId", SiteId).commit();
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Set Start Shift : succeeded\r\n");
							event.logoutDone("", true);
						} else {
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Set Start Shift : not succeeded\r\n");
							
							if (res.has("reason"))
								event.logoutDone(res.getString("reason"), false);
							else
								event.logoutDone(res.getString("Message"), false);
						}
					} catch (Exception e) {
					}

					
				}
			}).execute(null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * This takes UserId from the caller instead of the stored user details, and it logs nothing on
	 * success.
	 */
	public void SetStartShift2(String UserId,boolean isentrance,final GMSUserLogoutDone event) throws JSONException {

		
			new setShift2Task(UserId,isentrance, new GMSUserSignUpResult() {
				
				@Override
				public void signUpResult(JSONObject res) {
					
					try {
						boolean succeeded = true;
						int resCode = res.getInt("resCode");
						if (resCode != 200) {
							succeeded = false;
						}
						DateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						Calendar cal = Calendar.getInstance();
						String date = dateFormat.format(cal.getTime());
						
						if (succeeded) {
							
							event.logoutDone("", true);
						} else {
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Set Start Shift : not succeeded\r\n");
							
							if (res.has("reason"))
								event.logoutDone(res.getString("reason"), false);
							else
								event.logoutDone(res.getString("Message"), false);
						}
					} catch (Exception e) {
					}

					
				}
			}).execute(null);
		
	}
	public void SetEndShift(Location loc,final String SiteId,final GMSUserLogoutDone event) {
		
		try {
			// false marks the end of a shift, and no site id is saved here.
			new setShiftTask(getUserDetails().getString("UserId"),SiteId,false,loc, new GMSUserSignUpResult() {
				
				@Override
				public void signUpResult(JSONObject res) {
					
					try {
						boolean succeeded = true;
						int resCode = res.getInt("resCode");
						if (resCode != 200) {
							succeeded = false;
						}
						DateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						Calendar cal = Calendar.getInstance();
						String date = dateFormat.format(cal.getTime());
						
						if (succeeded) {
							
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Set End Shift : succeeded\r\n");
							event.logoutDone("", true);
						} else {
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Set End Shift : not succeeded\r\n");
							
							if (res.has("reason"))
								event.logoutDone(res.getString("reason"), false);
							else
								event.logoutDone(res.getString("Message"), false);
						}
					} catch (Exception e) {
					}

					
				}
			}).execute(null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The push request carries no user id or arguments from this class.
	 */
	public void Push(final GMSUserPushDone event) {
		
		
		
		new pushTask(new GMSUserPushResult() {
			
			@Override
			public void pushResult(JSONObject res) {
				
				try {
					boolean succeeded = true;
					int resCode = res.getInt("resCode");
					if (resCode != 200) {
						succeeded = false;
					}
					DateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					Calendar cal = Calendar.getInstance();
					String date = dateFormat.format(cal.getTime());
					
					if (succeeded) {
						
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(
									date + " Push : succeeded\r\n");
						event.pushDone("", true);
					} else {
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(
									date + " Push : not succeeded\r\n");
						
						if (res.has("reason"))
							event.pushDone(res.getString("reason"), false);
						else
							event.pushDone(res.getString("Message"), false);
					}
				} catch (Exception e) {
				}

				
			}
		}).execute(null);
	}
	/**
	 * On success the caller receives the whole response so it can read the scan type itself.
	 */
	public void GetQRScanType(String QRCode,final GMSUserGetQRscanTypeDone event) {

	
		new getQRscanTypeTask(QRCode, new GMSUserGetQRscanTypeResult() {
			
			@Override
			public void getQRVisitorResult(JSONObject res) {
				
				try {
					Log.i("aaa", "GetQRScanType");
					boolean succeeded = true;
					int resCode = res.getInt("resCode");
					if (resCode != 200) {
						succeeded = false;
					}
					DateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					Calendar cal = Calendar.getInstance();
					String date = dateFormat.format(cal.getTime());
					
					if (succeeded) {
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(
									date + " Get QR scan type : succeeded\r\n");
						event.getQRscanTypeDone("", true,res);
					} else {
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(
									date + " Get QR scan type : not succeeded\r\n");
						event.getQRscanTypeDone(res.getString("reason"), false,null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).execute(null);
	}
	/**
	 * This reports through the QR scan type callback, and its log lines use the same "Get QR scan
	 * type" text.
	 */
	public void GetScanPoint(String QRCode,final GMSUserGetQRscanTypeDone event) {

		
		new GetScanPointTask(QRCode, new GMSUserGetQRscanTypeResult() {
			
			@Override
			public void getQRVisitorResult(JSONObject res) {
				
				try {
					Log.i("aaa", "GetQRScanType");
					boolean succeeded = true;
					int resCode = res.getInt("resCode");
					if (resCode != 200) {
						succeeded = false;
					}
					// ScanPointName and ScanMessage are read before the success check, so a
					// failure response that lacks either key throws here and the caller gets no
					// reply. The two are joined with ";", e.g. "Gate A" and "Open" give "Gate
					// A;Open".
					String resu=res.getString("ScanPointName");
					String remark=res.getString("ScanMessage");
					resu=resu+";"+remark;
					DateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					Calendar cal = Calendar.getInstance();
					String date = dateFormat.format(cal.getTime());
					
					if (succeeded) {
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(
									date + " Get QR scan type : succeeded\r\n");
						// On success the caller gets the joined "name;message" text and the full
						// response object.
						event.getQRscanTypeDone(resu, true,res);
					} else {
						if (GMSApplication.LogsVersion)
							Logs.GetInstance().appendLog(
									date + " Get QR scan type : not succeeded\r\n");
						// Only "reason" is read on failure, with no fallback to "Message". The
						// response object passed back is null.
						event.getQRscanTypeDone(res.getString("reason"), false,null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).execute(null);
	}

}
