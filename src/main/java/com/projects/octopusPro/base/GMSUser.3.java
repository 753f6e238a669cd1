package com.projects.octopusPro.base;

import android.content.Context;

import com.projects.octopusPro.GMSApplication;
import com.projects.octopusPro.R;
import com.projects.octopusPro.activities.MainActivity;
import com.projects.octopusPro.events.GMSUserGetMessagesDone;
import com.projects.octopusPro.events.GMSUserGetMessagesResult;
import com.projects.octopusPro.events.GMSUserGetQRscanTypeDone;
import com.projects.octopusPro.events.GMSUserGetQRscanTypeResult;
import com.projects.octopusPro.events.GMSUserGetVisitorsResult;
import com.projects.octopusPro.events.GMSUserLoginDone;
import com.projects.octopusPro.events.GMSUserLoginResult;
import com.projects.octopusPro.tools.Logs;
import com.projects.octopusPro.tools.SecurePreferences;
import com.projects.tasks.GetCCNextCategoryTestCountTask;
import com.projects.tasks.GetCC_ControlSubjectsTask;
import com.projects.tasks.GetComputedControlTestsNewTask;
import com.projects.tasks.GetEJCUsersTask;
import com.projects.tasks.GetGuardsLocationTask;
import com.projects.tasks.GetSitesTask;
import com.projects.tasks.GetUserActivityPermissionTask;
import com.projects.tasks.getAssignedMissionsTask;
import com.projects.tasks.getOrganizationEdificationsTask;
import com.projects.tasks.getPresetReportQueriesTask;
import com.projects.tasks.getQueriesTask;
import com.projects.tasks.getSignificantLocationCategoriesTask;
import com.projects.tasks.getSignificantLocationsTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class wraps the server tasks. Each method starts a task and turns its JSON response into a
 * callback: resCode 200 means success with the payload, and anything else means failure with a
 * message.
 */
public class GMSUser {
	/**
	 * The permission handler reads and updates this shared instance, so it must be set before that
	 * response arrives.
	 */
	public static GMSUser user;

	/**
	 * The callbacks use this context for SecurePreferences and string resources. It must be
	 * assigned before any task completes.
	 */
	public static Context c;

	public void GetEJCUsers(final GMSUserGetMessagesDone event) {
		try {
			// If the user details lack OrganizationLink, the JSONException is caught below. The
			// task is then never started and the event never fires.
			GetEJCUsersTask g = new GetEJCUsersTask(getUserDetails().getString("OrganizationLink"),
					new GMSUserGetMessagesResult() {
						@Override
						public void getMessagesResult(JSONObject res) {
							boolean succeeded = false;
							try {
								// Only exactly 200 counts as success. A missing resCode throws
								// before any callback.
								succeeded = (res.getInt("resCode") == 200) ? true : false;
								// Z adds the numeric zone offset, such as +0200. The stamp is
								// taken when the response is handled, not when the request was
								// sent.
								DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
								Calendar cal = Calendar.getInstance();
								String date = dateFormat.format(cal.getTime());
								if (succeeded) {
									if (GMSApplication.LogsVersion)
										Logs.GetInstance().appendLog(
												date + " Get Organization Groups : succeeded\r\n");
									// Res is reparsed from its string form. It is accepted whether
									// the server sends a real array or a string holding array
									// JSON. Text that does not parse as an array throws, and the
									// event is not called.
									String JSONString = res.get("Res").toString();
									JSONArray jsonMainArr = new JSONArray(JSONString);
									event.getMessagesDone("", true, jsonMainArr);
								}else{
									if (GMSApplication.LogsVersion)
										Logs.GetInstance().appendLog(
												date + " Get Organization Groups : not succeeded\r\n");
									// The failure text prefers "reason" and falls back to
									// "Message". If neither key is present, getString throws into
									// the catch below.
									if (res.has("reason"))
										event.getMessagesDone(res.getString("reason"), false, null);
									else
										event.getMessagesDone(res.getString("Message"), false, null);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			g.execute(null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void GetOrganizationEdifications(final GMSUserGetMessagesDone event) {
		try {
			getOrganizationEdificationsTask g = new getOrganizationEdificationsTask(getUserDetails().getString("OrganizationLink"),
					new GMSUserGetMessagesResult() {
						@Override
						public void getMessagesResult(JSONObject res) {
							boolean succeeded = false;
							try {
								succeeded = (res.getInt("resCode") == 200) ? true : false;
								DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
								Calendar cal = Calendar.getInstance();
								String date = dateFormat.format(cal.getTime());
								if (succeeded) {
									if (GMSApplication.LogsVersion)
										Logs.GetInstance().appendLog(
												date + " Get Organization Edifications : succeeded\r\n");
									event.getMessagesDone("", true, res.getJSONArray("arr"));


								} else {
									if (GMSApplication.LogsVersion)
										Logs.GetInstance().appendLog(
												date + " Get Organization Edifications : not succeeded\r\n");
									if (res.has("reason"))
										event.getMessagesDone(res.getString("reason"), false, null);
									else
										event.getMessagesDone(res.getString("Message"), false, null);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			g.execute(null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void GetSites(final GMSUserGetMessagesDone event) {
		try {
			GetSitesTask g = new GetSitesTask(getUserDetails().getString("OrganizationLink"),
					new GMSUserGetMessagesResult() {
						@Override
						public void getMessagesResult(JSONObject res) {
							boolean succeeded = false;
							try {
								succeeded = (res.getInt("resCode") == 200) ? true : false;
								DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
								Calendar cal = Calendar.getInstance();
								String date = dateFormat.format(cal.getTime());
								if (succeeded) {
									if (GMSApplication.LogsVersion)
										Logs.GetInstance().appendLog(
												date + " Get Organization Edifications : succeeded\r\n");
									event.getMessagesDone("", true, res.getJSONArray("arr"));


								} else {
									if (GMSApplication.LogsVersion)
										Logs.GetInstance().appendLog(
												date + " Get Organization Edifications : not succeeded\r\n");
									if (res.has("reason"))
										event.getMessagesDone(res.getString("reason"), false, null);
									else
										event.getMessagesDone(res.getString("Message"), false, null);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			g.execute(null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void GetCC_ControlSubjects(int SiteId,final GMSUserGetMessagesDone event) {
		try {
			GetCC_ControlSubjectsTask g = new GetCC_ControlSubjectsTask(getUserDetails().getString("OrganizationLink"),SiteId,
					new GMSUserGetMessagesResult() {
						@Override
						public void getMessagesResult(JSONObject res) {
							boolean succeeded = false;
							try {
								succeeded = (res.getInt("resCode") == 200) ? true : false;
								DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
								Calendar cal = Calendar.getInstance();
								String date = dateFormat.format(cal.getTime());
								if (succeeded) {
									if (GMSApplication.LogsVersion)
										Logs.GetInstance().appendLog(
												date + " Get Organization Edifications : succeeded\r\n");
									event.getMessagesDone("", true, res.getJSONArray("arr"));


								} else {
									if (GMSApplication.LogsVersion)
										Logs.GetInstance().appendLog(
												date + " Get Organization Edifications : not succeeded\r\n");
									if (res.has("reason"))
										event.getMessagesDone(res.getString("reason"), false, null);
									else
										event.getMessagesDone(res.getString("Message"), false, null);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			g.execute(null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void GetComputedControlTestsNew(int SiteId,int CC_Id,final GMSUserLoginDone event) {
		try {
			// The OrganizationLink lookup comes first. If it throws, neither the task nor
			// loginDone runs.
			GetComputedControlTestsNewTask g = new GetComputedControlTestsNewTask(getUserDetails().getString("OrganizationLink"),SiteId,CC_Id
					,new GMSUserLoginResult() {
						@Override
						public void loginResult(JSONObject res) {
							boolean succeeded = false;
							try {
								String h="";
								succeeded = (res.getInt("resCode") == 200) ? true : false;
								// LControlCriteria is read before resCode is checked. If it is
								// missing, the exception skips loginDone entirely, even on a 200.
								// The += turns the array into its JSON text, so the caller
								// receives a string such as "[{...}]" rather than a JSONArray.
								h+=		res.getJSONArray("LControlCriteria");
								if (succeeded) {
									event.loginDone(h, true);

								}else{event.loginDone(null, false);}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			g.execute(null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void GetCCNextCategoryTestCount(int Category,final GMSUserGetQRscanTypeDone event) {
		try {
			GetCCNextCategoryTestCountTask g = new GetCCNextCategoryTestCountTask(Category,getUserDetails().getString("OrganizationLink"),
					new GMSUserGetQRscanTypeResult() {
						@Override
						public void getQRVisitorResult(JSONObject res) {
							boolean succeeded = false;
							try {
								succeeded = (res.getInt("resCode") == 200) ? true : false;
								DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
								Calendar cal = Calendar.getInstance();
								String date = dateFormat.format(cal.getTime());
								if (succeeded) {
									// On success the whole response object is passed on, not a
									// single field. The caller must pick out the count itself.
									event.getQRscanTypeDone("", true, res);
								} else {
									if (res.has("reason"))
										event.getQRscanTypeDone(res.getString("reason"), false, null);
									else
										event.getQRscanTypeDone(res.getString("Message"), false, null);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			g.execute(null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void GetUserActivityPermission(final GMSUserGetMessagesDone event) {
		try {
			GetUserActivityPermissionTask g = new GetUserActivityPermissionTask(getUserDetails().getString("OrganizationLink"),
					new GMSUserGetMessagesResult() {
						@Override
						public void getMessagesResult(JSONObject res) {
							boolean succeeded = false;
							try {
								// The user counts as a trainee until any activity permission is returned
								SecurePreferences mainpref = new SecurePreferences(GMSUser.c);
								// Trainee status and level 0 are written before resCode is
								// checked. A non-200 reply therefore leaves the user demoted, and
								// no callback is made.
								MainActivity.PermissionLevel=0;
								user.setBoolean("isTrainee", true);
								mainpref.edit().putString("isTrainee", "1").commit();
								succeeded = (res.getInt("resCode") == 200) ? true : false;
								DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
								Calendar cal = Calendar.getInstance();
								String date = dateFormat.format(cal.getTime());
								if (succeeded) {
									JSONArray result=res.getJSONArray("arr");
									// Any entry in arr clears trainee status. If arr is empty, the
									// user stays a trainee and the callback still reports success.
									for (int u=0;u<result.length();u++) {
										mainpref.edit().putString("isTrainee", "0").commit();
										mainpref.edit().putBoolean("isTrainee", false).commit();
										mainpref.edit().commit();
										user.setBoolean("isTrainee", false);
										// PermissionLevel ends as the highest UserRole in arr. For
										// roles "2", "5" and "3" it ends at 5. A non-numeric role
										// throws from here. Earlier entries stay applied and the
										// callback is never reached.
										if (MainActivity.PermissionLevel < Integer.parseInt(result.getJSONObject(u).getString("UserRole")))
											MainActivity.PermissionLevel = Integer.parseInt(result.getJSONObject(u).getString("UserRole"));
									}
									// Success carries no data. Callers read the outcome from
									// MainActivity.PermissionLevel and the isTrainee flag.
									event.getMessagesDone("", true, null);


								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			g.execute(null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public void GetSignificantLocations(double Longitude,double Latitude,int categoryId, final GMSUserGetMessagesDone event) {
		// Unlike the methods above, this one reads OrganizationLink through getString rather than
		// the details object, so it has no JSONException catch around it.
		getSignificantLocationsTask g = new getSignificantLocationsTask(getString("OrganizationLink"),Longitude, Latitude,categoryId,
				new GMSUserGetVisitorsResult() {
					@Override
					public void getVisitorsResult(JSONObject res) {
						boolean succeeded = false;
						try {
							succeeded = (res.getInt("resCode") == 200) ? true : false;
							DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
							Calendar cal = Calendar.getInstance();
							String date = dateFormat.format(cal.getTime());
							if (succeeded) {
								if (GMSApplication.LogsVersion)
									Logs.GetInstance().appendLog(
											date + " Get Significant Locations : succeeded\r\n");
								event.getMessagesDone("", true, res.getJSONArray("arr"));
							}else{
								if (GMSApplication.LogsVersion)
									Logs.GetInstance().appendLog(
											date + " Get Significant Locations : not succeeded\r\n");
								if (res.has("reason"))
									event.getMessagesDone(res.getString("reason"), false, null);
								else
									event.getMessagesDone(res.getString("Message"), false, null);
							}
						} catch (Exception e) {
							// In this handler a parse failure still reaches the caller, as a
							// failure with the locationnotfound text. The handlers without such a
							// line print the trace and leave the caller without any callback.
							event.getMessagesDone(c.getString(R.string.locationnotfound), false, null);
							e.printStackTrace();
						}
					}
				});
		g.execute(null);

	}

	public void GetGuardsLocation(final GMSUserGetMessagesDone event) {
		GetGuardsLocationTask g = new GetGuardsLocationTask(getString("OrganizationLink"),
				new GMSUserGetVisitorsResult() {
					@Override
					public void getVisitorsResult(JSONObject res) {
						boolean succeeded = false;
						try {
							succeeded = (res.getInt("resCode") == 200) ? true : false;
							DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
							Calendar cal = Calendar.getInstance();
							String date = dateFormat.format(cal.getTime());
							if (succeeded) {
								if (GMSApplication.LogsVersion)
									Logs.GetInstance().appendLog(
											date + " Get Significant Locations : succeeded\r\n");
								event.getMessagesDone("", true, res.getJSONArray("arr"));
							}else{
								if (GMSApplication.LogsVersion)
									Logs.GetInstance().appendLog(
											date + " Get Significant Locations : not succeeded\r\n");
								if (res.has("reason"))
									event.getMessagesDone(res.getString("reason"), false, null);
								else
									event.getMessagesDone(res.getString("Message"), false, null);
							}
						} catch (Exception e) {
							// A parse failure here also reports the locationnotfound text, so the
							// caller always receives a callback once the task returns a response.
							event.getMessagesDone(c.getString(R.string.locationnotfound), false, null);
							e.printStackTrace();
						}
					}
				});
		g.execute(null);

	}

	public void GetSignificantLocationCategories(final GMSUserGetMessagesDone event) {
		getSignificantLocationCategoriesTask g = new getSignificantLocationCategoriesTask(
				new GMSUserGetVisitorsResult() {
					@Override
					public void getVisitorsResult(JSONObject res) {
						boolean succeeded = false;
						try {
							succeeded = (res.getInt("resCode") == 200) ? true : false;
							DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
							Calendar cal = Calendar.getInstance();
							String date = dateFormat.format(cal.getTime());
							if (succeeded) {
								if (GMSApplication.LogsVersion)
									Logs.GetInstance().appendLog(
											date + " Get Significant Locations Categories : succeeded\r\n");
								event.getMessagesDone("", true, res.getJSONArray("arr"));


							} else {
								if (GMSApplication.LogsVersion)
									Logs.GetInstance().appendLog(
											date + " Get Significant Locations Categories : not succeeded\r\n");
								if (res.has("reason"))
									event.getMessagesDone(res.getString("reason"), false, null);
								else
									event.getMessagesDone(res.getString("Message"), false, null);
							}
						} catch (Exception e) {
							// Any exception, including a missing "arr", is reported to the caller
							// as the literal text "error".
							event.getMessagesDone("error", false, null);
							e.printStackTrace();
						}
					}
				});
		g.execute(null);
	}

	public void GetAssignedMissions(final GMSUserGetMessagesDone event) {
		getAssignedMissionsTask g = new getAssignedMissionsTask(
			new GMSUserGetMessagesResult() {
				@Override
				public void getMessagesResult(JSONObject res) {
					boolean succeeded = false;
					try {
						succeeded = (res.getInt("resCode") == 200) ? true : false;
						DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						Calendar cal = Calendar.getInstance();
						String date = dateFormat.format(cal.getTime());
						if (succeeded) {
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Get Assigned Missions : succeeded\r\n");
							event.getMessagesDone("", true, res.getJSONArray("arr"));


						} else {
							if (GMSApplication.LogsVersion)
								Logs.GetInstance().appendLog(
										date + " Get Assigned Missions : not succeeded\r\n");
							if (res.has("reason"))
								event.getMessagesDone(res.getString("reason"), false, null);
							else
								event.getMessagesDone(res.getString("Message"), false, null);
						}
					} catch (Exception e) {
						// As above, any exception here is reported as "error" instead of leaving
						// the caller without a callback.
						event.getMessagesDone("error", false, null);
						e.printStackTrace();
					}
				}
			});
		g.execute(null);
	}
	public void GetQueries(final GMSUserGetMessagesDone event) {
		getQueriesTask g = new getQueriesTask(
				new GMSUserGetMessagesResult() {
					@Override
					public void getMessagesResult(JSONObject res) {
						boolean succeeded = false;
						try {
							succeeded = (res.getInt("resCode") == 200) ? true : false;
							DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
							Calendar cal = Calendar.getInstance();
							String date = dateFormat.format(cal.getTime());
							if (succeeded) {
								if (GMSApplication.LogsVersion)
									Logs.GetInstance().appendLog(
											date + " Get Queries : succeeded\r\n");
								event.getMessagesDone("", true, res.getJSONArray("arr"));


							} else {
								if (GMSApplication.LogsVersion)
									Logs.GetInstance().appendLog(
											date + " Get Queries : not succeeded\r\n");
								if (res.has("reason"))
									event.getMessagesDone(res.getString("reason"), false, null);
								else
									event.getMessagesDone(res.getString("Message"), false, null);
							}
						} catch (Exception e) {
							// An exception here is only printed. The caller gets no callback in
							// that case.
							e.printStackTrace();
						}
					}
				});
		g.execute(null);
	}


	public void GetPresetReportQueries(String QueryIds,final GMSUserGetMessagesDone event) {
		getPresetReportQueriesTask g = new getPresetReportQueriesTask(QueryIds,
				new GMSUserGetMessagesResult() {
					@Override
					public void getMessagesResult(JSONObject res) {
						boolean succeeded = false;
						try {
							succeeded = (res.getInt("resCode") == 200) ? true : false;
							DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
							Calendar cal = Calendar.getInstance();
							String date = dateFormat.format(cal.getTime());
							if (succeeded) {
								if (GMSApplication.LogsVersion)
									Logs.GetInstance().appendLog(
											date + " Get Preset Report Queries : succeeded\r\n");
								event.getMessagesDone("", true, res.getJSONArray("arr"));


							} else {
								if (GMSApplication.LogsVersion)
									Logs.GetInstance().appendLog(
											date + " Get Preset Report Queries : not succeeded\r\n");
								if (res.has("reason"))
									event.getMessagesDone(res.getString("reason"), false, null);
								else
									event.getMessagesDone(res.getString("Message"), false, null);
							}
						} catch (Exception e) {
							// An exception here is only printed. The caller gets no callback in
							// that case.
							e.printStackTrace();
						}
					}
				});
		g.execute(null);
	}

}
