/*
 * Shows a pushed message as an alert and acts on the user's tap, keeping the screen on while it is
 * open. The "pid" extra picks the branch. ROUTE and POINTS fetch a list of locations, show it in a
 * table dialog, and let each row open a geo: view intent and start a repeating stillness check.
 * The two incident types use the new-design alert. Every other type opens a message or incident
 * screen. A broadcast receiver writes currLoc on the main thread and a Timer task reads it along
 * with prevLoc, and onDestroy tears down the receiver, fetcher and timer, so ending the activity
 * also stops the check.
 */
package com.projects.octopusPro.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.projects.octopusPro.GCMIntentService;
import com.projects.octopusPro.GCMIntentService.MessageType;
import com.projects.octopusPro.R;
import com.projects.octopusPro.base.EventBase;
import com.projects.octopusPro.base.GMSUser;
import com.projects.octopusPro.base.SA;
import com.projects.octopusPro.events.GMSUserGetMessageDetailsDone;
import com.projects.octopusPro.tools.Funcs;
import com.projects.octopusPro.tools.GeoFetch;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Created fresh for each pushed message; it depends entirely on the extras of the launching intent
 * and finishes itself once the user has chosen an action.
 */
public class DialogActivity extends Activity {
	/**
	 * Holds the alert built in onCreate for whichever branch ran.
	 */
	private Dialog dialog;
	/**
	 * Set to this in onCreate so the anonymous listeners, callbacks and the timer task can reach
	 * the activity.
	 */
	Context tContext;
	/**
	 * Replaced on each row tap, with the previous instance closed first; onDestroy closes the last
	 * one.
	 */
	private GeoFetch geofetcher;
	/**
	 * Written by routesLocationUpdateReceiver on the main thread and read by the timer task on the
	 * Timer's own thread; stays null until a location broadcast arrives.
	 */
	private Location currLoc;
    /**
     * At most one stillness check runs per activity: each row tap cancels the old Timer before
     * creating a new one, and onDestroy cancels the last.
     */
    private Timer timer;
	/**
	 * Location recorded by the previous timer run; the next run measures movement against it.
	 */
	private Location prevLoc;
	/**
	 * Registered only when a route or point row is tapped, so before any tap it is not registered
	 * and onDestroy must tolerate that.
	 */
	protected BroadcastReceiver routesLocationUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The Location is read from an extra whose key equals the action name; a null value
            // keeps the last known location instead of clearing it.
            Location updatedLoc = (Location) intent.getExtras().get("com.google.android.location.LOCATION");
            if(updatedLoc!=null)
                currLoc = updatedLoc;
        }

    };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while this alert is on screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		tContext = this;
		final Intent intent = this.getIntent(); 
		// The intent must carry extras; "message" supplies the alert text and "pid" must hold a
		// MessageType value, or the cast below fails.
		String message = intent.getExtras().getString("message");
		final MessageType pid = (MessageType) intent.getExtras().get(
				"pid");
		// Assigned only in the incident branch and the final branch; ROUTE and POINTS pass their
		// listeners inline.
		OnClickListener m = null;

		// ROUTE: the alert's tap loads route details by the "GuardRouteId" extra and lists the
		// returned locations.
		if (pid==MessageType.ROUTE) {
			 // The listener given here runs when the alert is tapped; the returned dialog is shown
			 // at the end of this branch.
			 dialog = Funcs.timerShowAlert(message, tContext,
					new OnClickListener() {
						@Override
						public void onClick(final View v) {
							final GMSUser tempUser = GMSUser
									.getCurrentUser();
							// Shown before the request and dismissed first in the callback,
							// whether the request succeeded or not.
							final Dialog progress = Funcs.showProgress(
									getResources().getString(R.string.loadingData),
									tContext);
							// The request is asynchronous; the callback gets a message string, a
							// success flag and the result JSON.
							tempUser.getRouteDetails(intent.getExtras().getString("GuardRouteId"),
									new GMSUserGetMessageDetailsDone() {
										@Override
										public void getMessageDetailsDone(String res,
												boolean succeded,
												JSONObject result) {
											try {
												progress.dismiss();
												if (!succeded) {
													 // On failure the server's message is shown and no
													 // list opens.
													 Funcs.showAlert2(res, tContext, null).show();

												} else {
													Button tb = (Button) v;
													JSONArray locs;
                                                    TableLayout emergency_table;
													TextView title;
													int i;
													TextView close_emergency;
                                                    try {
														// "Res" holds the array as a string, so it is parsed
														// a second time; for example, a "Res" of
														// [{"Name":"Gate","Lat":32.1,"Lng":34.8}] yields one
														// row labelled Gate.
														locs = new JSONArray(
																result.getString("Res"));
														final Dialog myDialog = new Dialog(
																tContext);
														myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
														myDialog.setContentView(R.layout.layout_emergancymessage);
														myDialog.getWindow().setBackgroundDrawable(
																new ColorDrawable(Color.TRANSPARENT));
														// Not cancelable, so back presses and outside taps
														// do nothing and only the close control dismisses
														// it.
														myDialog.setCancelable(false);
														// initialize the views in
														// the popup

														TextView header = (TextView) myDialog.findViewById(R.id.emergencyheader);
														header.setText(getString(R.string.routes));

														emergency_table = (TableLayout) myDialog
																.findViewById(R.id.tb_emergency);
														close_emergency = (TextView) myDialog
																.findViewById(R.id.close_emergency);
														TableRow tr;
														TableRow.LayoutParams layoutRow;
														TableRow singleRow;
														// A malformed element ends the loop early, but rows
														// already added stay and the dialog is still shown.
														try {
															for (i = 0; i < locs.length(); i++) {
																tr = new TableRow(
																		tContext);
																layoutRow = new LayoutParams(
																		LayoutParams.MATCH_PARENT,
																		LayoutParams.WRAP_CONTENT);
																tr.setLayoutParams(layoutRow);
																tr.setGravity(Gravity.CENTER_HORIZONTAL);
																// With attachToRoot true, inflate returns the root
																// passed in, so singleRow is the new TableRow tr
																// with the item layout inside it.
																singleRow = (TableRow) getLayoutInflater()
																		.inflate(
																				R.layout.emergency_item,
																				tr,
																				true);
																title = (TextView) singleRow
																		.findViewById(R.id.emergency_text);
																((TextView) title)
																		.setText(locs
																				.getJSONObject(i)
																				.getString("Name"));
																// The whole JSON element is stored on the row so the
																// click handler can read Lat and Lng from whichever
																// row was tapped.
																singleRow.setTag(locs.getJSONObject(i));
																singleRow.setOnClickListener(new OnClickListener() {
																	@Override
																	public void onClick(View arg0) {
																		try {
                                                                            // Builds a geo URI from the row's coordinates; Lat
                                                                            // 32.1 and Lng 34.8 give "geo:32.1,34.8".
                                                                            Intent wazeIntent = new Intent(
                                                                                    "android.intent.action.VIEW",
                                                                                    Uri.parse("geo:"+((JSONObject)arg0.getTag()).getDouble("Lat") + "," + ((JSONObject)arg0.getTag()).getDouble("Lng")));
                                                                            // Restricts the intent to one package; if no
                                                                            // activity there handles it, startActivity throws
                                                                            // and the catch below shows the install message.
                                                                            wazeIntent.setPackage("com.waze");
                                                                            startActivity(wazeIntent);
                                                                            //STARTING TIMER
                                                                            registerReceiver(
                                                                                    routesLocationUpdateReceiver,
                                                                                    new IntentFilter(
                                                                                            "com.google.android.location.LOCATION"));
                                                                            // The receiver has just been registered; closing any
                                                                            // earlier fetcher keeps only one alive when several
                                                                            // rows are tapped.
                                                                            if (geofetcher != null)
                                                                                geofetcher.Close();
                                                                            geofetcher = new GeoFetch(
                                                                                    tContext,
                                                                                    null);

                                                                            // Runs on the Timer's background thread; it notifies
                                                                            // only when both locations are known and the device
                                                                            // moved less than 1000 metres since the last run.
                                                                            TimerTask scanTask = new TimerTask() {
                                                                                public void run() {
                                                                                    // distanceTo returns metres; with runs every 30
                                                                                    // minutes, a move of 800 m since the last run
                                                                                    // triggers the notification and a move of 1200 m
                                                                                    // does not.
                                                                                    if(prevLoc!=null && currLoc != null && prevLoc.distanceTo(currLoc) < 1000){
                                                                                        Intent intent = new Intent(
                                                                                                tContext,
                                                                                                MainActivity.class);
                                                                                        GCMIntentService
                                                                                                .generateNotification(
                                                                                                        tContext,
                                                                                                        getString(R.string.notmoving),
                                                                                                        intent,
                                                                                                        R.raw.firepager, "");
                                                                                    }
                                                                                    // Updated after the check so each run compares
                                                                                    // against the location from one period earlier; if
                                                                                    // currLoc is still null, prevLoc stays null and the
                                                                                    // next run is skipped too.
                                                                                    prevLoc= currLoc;
                                                                                }
                                                                            };

                                                                            // Cancelling first stops two checks from running
                                                                            // together; tapping another row restarts the
                                                                            // 30-minute cycle from zero.
                                                                            if (timer != null)
                                                                                timer.cancel();
                                                                            timer = new Timer();

                                                                            // SCHEDULING THE TASK FOR REPEATED FIXED-RATE EXECUTION
                                                                            //PERIOD 30 MINutes=> 30 * 60 * 1000 milliseconds
                                                                            timer.scheduleAtFixedRate(scanTask, 0, 1800000);
																		} catch (Exception e) {
                                                                            // Any exception in the block above, including a row
                                                                            // without Lat or Lng, leads to this same alert.
                                                                            Funcs.showAlert2(
                                                                                    "Waze not installed. Please install and try again.", tContext, null).show();

                                                                        }
																	}
																});
																// The row goes in only after its text, tag and
																// listener are set, so a failure partway leaves that
																// row out.
																emergency_table.addView(singleRow);
															}
														} catch (Exception e) {
															// Parsing or inflation errors are only logged; the
															// user still gets the dialog with the rows built so
															// far.
															e.printStackTrace();
														}
														// Closing finishes the activity, and onDestroy then
														// stops the receiver, fetcher and timer, so the
														// stillness check does not outlive this list.
														close_emergency.setOnClickListener(new OnClickListener() {

															@Override
															public void onClick(View v) {
																// Closing the list also finishes the activity.
																myDialog.dismiss();
																finish();
															}
														});
														// Shown only after every row has been added.
														myDialog.show();
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}

											} catch (final Exception e) {
												e.printStackTrace();
											}
										};
									});
						}
					});
				// The alert is built above but appears only here.
				dialog.show();

				
			
		}
		
		
		else if (pid==MessageType.POINTS) {
			// POINTS: same flow as ROUTE, except the request ID comes from the "info" extra, no
			// progress dialog is shown, and the notification text is a literal string.
			dialog = Funcs.timerShowAlert(message, tContext,
					new OnClickListener() {
						@Override
						public void onClick(final View v) {
							final GMSUser tempUser = GMSUser
									.getCurrentUser();

							// Called with the "info" extra as the ID; the callback runs once the
							// request completes.
							tempUser.getRouteDetails(intent.getExtras().getString("info"),
									new GMSUserGetMessageDetailsDone() {
										@Override
										public void getMessageDetailsDone(String res,
												boolean succeded,
												JSONObject result) {
											try {
												if (!succeded) {
													 // A failed request shows the returned message and no
													 // list opens.
													 Funcs.showAlert2(res, tContext, null).show();

												} else {
													Button tb = (Button) v;
													JSONArray locs;
                                                    TableLayout emergency_table;
													TextView title;
													int i;
													TextView close_emergency;
                                                    try {
                                                        // As in ROUTE, the array arrives as a string under
                                                        // "Res" and is parsed again.
                                                        locs = new JSONArray(result.getString("Res"));
                                                        final Dialog myDialog = new Dialog(tContext);
                                                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                        myDialog.setContentView(R.layout.layout_emergancymessage);
                                                        myDialog.getWindow().setBackgroundDrawable(
                                                                new ColorDrawable(Color.TRANSPARENT));
                                                        // Only the close control can dismiss this dialog.
                                                        myDialog.setCancelable(false);
                                                        // initialize the views in
                                                        // the popup

                                                        TextView header = (TextView) myDialog.findViewById(R.id.emergencyheader);
                                                        header.setText(getString(R.string.routes));

														emergency_table = (TableLayout) myDialog
																.findViewById(R.id.tb_emergency);
														close_emergency = (TextView) myDialog
																.findViewById(R.id.close_emergency);
														TableRow tr;
														TableRow.LayoutParams layoutRow;
														TableRow singleRow;
														// An error while building a row keeps the rows
														// already added and still shows the dialog.
														try {
															for (i = 0; i < locs.length(); i++) {
																tr = new TableRow(
																		tContext);
																layoutRow = new LayoutParams(
																		LayoutParams.MATCH_PARENT,
																		LayoutParams.WRAP_CONTENT);
																tr.setLayoutParams(layoutRow);
																tr.setGravity(Gravity.CENTER_HORIZONTAL);
																singleRow = (TableRow) getLayoutInflater()
																		.inflate(
																				R.layout.emergency_item,
																				tr,
																				true);
																title = (TextView) singleRow
																		.findViewById(R.id.emergency_text);
																((TextView) title)
																		.setText(locs
																				.getJSONObject(i)
																				.getString("Name"));
																// The JSON element rides on the row for the click
																// handler to read.
																singleRow.setTag(locs.getJSONObject(i));
																singleRow.setOnClickListener(new OnClickListener() {
																	@Override
																	public void onClick(View arg0) {
																		try {
                                                                            Intent wazeIntent = new Intent(
                                                                                    "android.intent.action.VIEW",
                                                                                    Uri.parse("geo:"+((JSONObject)arg0.getTag()).getDouble("Lat") + "," + ((JSONObject)arg0.getTag()).getDouble("Lng")));
                                                                            // If no activity in this package handles the intent,
                                                                            // the exception goes to the catch below.
                                                                            wazeIntent.setPackage("com.waze");
                                                                            startActivity(wazeIntent);
                                                                            //STARTING TIMER
                                                                            registerReceiver(
                                                                                    routesLocationUpdateReceiver,
                                                                                    new IntentFilter(
                                                                                            "com.google.android.location.LOCATION"));
                                                                            // Keeps a single fetcher alive across repeated row
                                                                            // taps.
                                                                            if (geofetcher != null)
                                                                                geofetcher.Close();
                                                                            geofetcher = new GeoFetch(
                                                                                    tContext,
                                                                                    null);

                                                                            TimerTask scanTask = new TimerTask() {
                                                                                public void run() {
                                                                                    // Same rule as ROUTE: notify when the two locations
                                                                                    // 30 minutes apart are under 1000 metres apart.
                                                                                    if(prevLoc!=null && currLoc != null && prevLoc.distanceTo(currLoc) < 1000){
                                                                                        Intent intent = new Intent(
                                                                                                tContext,
                                                                                                MainActivity.class);
                                                                                        GCMIntentService
                                                                                                .generateNotification(
                                                                                                        tContext,
                                                                                                        "User hasn't been moving for last half hour",
                                                                                                        intent,
                                                                                                        R.raw.firepager, "");
                                                                                    }
                                                                                    // Shifts the reference point for the next run.
                                                                                    prevLoc= currLoc;
                                                                                }
                                                                            };

                                                                            // One check at a time; a new tap restarts the
                                                                            // period.
                                                                            if (timer != null)
                                                                                timer.cancel();
                                                                            timer = new Timer();

                                                                            // SCHEDULING THE TASK FOR REPEATED FIXED-RATE EXECUTION
                                                                            //PERIOD 30 MINutes=> 30 * 60 * 1000 milliseconds
                                                                            timer.scheduleAtFixedRate(scanTask, 0, 1800000);
																		} catch (Exception e) {
                                                                            // Shown for any exception in the tap handler, not
                                                                            // only a missing app.
                                                                            Funcs.showAlert2(
                                                                                    "Waze not installed. Please install and try again.", tContext, null).show();

                                                                        }
																	}
																});
																emergency_table.addView(singleRow);
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
														// Dismissing here ends the activity, which also ends
														// the check through onDestroy.
														close_emergency.setOnClickListener(new OnClickListener() {

															@Override
															public void onClick(View v) {
																myDialog.dismiss();
																finish();
															}
														});
														myDialog.show();
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}

											} catch (final Exception e) {
												e.printStackTrace();
											}
										};
									});
						}
					});
			// Shows the POINTS alert.
			dialog.show();
		}
		else if (pid == MessageType.INCIDENTPANIK ||
				pid == MessageType.INCIDENTTILT) {
				// Incident alerts use the "title" extra in place of "message" and also show the
				// sender's "SourceName".
				String SourceName = "";
				boolean showPanic = false;
				message = intent.getExtras().getString("title");
				SourceName = intent.getExtras()
						.getString("SourceName");
				// showPanic is true only for INCIDENTPANIK; it selects the alert's variant.
				if (pid == MessageType.INCIDENTPANIK)
					showPanic = true;
				else if(pid == MessageType.INCIDENTTILT)
					showPanic = false;

	
			 // Runs when the new-design alert is tapped.
			 m = new OnClickListener() {

				@Override
				public void onClick(View v) {
					// While the static Funcs.ToClose flag is set, no screen is opened and the tap
					// only finishes this activity.
					if (!Funcs.ToClose) {
						switch (pid) {
						case INCIDENTPANIK:
							final Dialog progress = Funcs.showProgress(
									getResources().getString(R.string.loadingData),
									DialogActivity.this);
							// "eventId" must hold a decimal integer string, or parseInt throws
							// before any request is sent.
							int eventId = Integer.parseInt(intent.getExtras().getString("eventId"));
							// Asynchronous; the callback either abandons the flow or opens the
							// details screen.
							SA.GetOrganizationEvent(eventId,
									new GMSUserGetMessageDetailsDone(){

										@Override

										public void getMessageDetailsDone(
												String res, boolean succeded,
												JSONObject detailsJson) {
											// On failure both the progress dialog and this
											// activity close without showing res.
											if (!succeded) {
												progress.dismiss();
												finish();
												return;
											}
											EventBase event;
											event = new EventBase();
												 event = EventBase.EventFormType(detailsJson);
												// The event is handed over through static fields, so
												// they must be set before the details screen starts.
												IncidentTabActivity.eventBase = event;
												IncidentDetailsAllActivitynew.eventBase = event;
												Intent intent2 = new Intent(
														DialogActivity.this,
														IncidentDetailsAllActivitynew.class);
												// Tells the details screen it was opened from a
												// push.
												intent2.putExtra("FromNewPush1", true);
												intent2.putExtra("", intent.getExtras().getString("info"));
											progress.dismiss();
											startActivity(intent2);
											finish();
										}
									
									});
							// This screen finishes once the event has loaded.
							return;

						// INCIDENTTILT copies each push field into the extras of MsgActivityNew; a
						// field missing from the push arrives there as null.
						case INCIDENTTILT:
							Intent tiltIntent = new Intent(
									DialogActivity.this,
									MsgActivityNew.class);
							tiltIntent.putExtra("MessageId", intent.getExtras().getString("info"));
							tiltIntent.putExtra("BloodType",
									intent.getExtras()
											.getString("BloodType"));
							tiltIntent.putExtra(
									"EmergencyPhones",
									intent.getExtras().getString(
											"EmergencyPhones"));
							tiltIntent.putExtra("Allergy", intent
									.getExtras().getString("Allergy"));
							tiltIntent.putExtra("Image", intent
									.getExtras().getString("Image"));
							tiltIntent.putExtra("Title", intent
									.getExtras().getString("Title"));
							tiltIntent.putExtra("Coordinates",
									intent.getExtras().getString(
											"Coordinates"));
							tiltIntent.putExtra("eventId",
									intent.getExtras().getString(
											"eventId"));
							tiltIntent.putExtra("FullName",
									intent.getExtras().getString(
											"FullName"));
							tiltIntent.putExtra("NumberToCall",
									intent.getExtras().getString(
											"NumberToCall"));
							tiltIntent.putExtra("Comments", intent
									.getExtras().getString("Comments"));
							tiltIntent.putExtra("Medicine", intent
									.getExtras().getString("Medicine"));
							tiltIntent.putExtra("WorkAddress",
									intent.getExtras().getString(
											"WorkAddress"));
							tiltIntent.putExtra("Address", intent
									.getExtras().getString("Address"));
							tiltIntent.putExtra("UserImage",
									intent.getExtras().getString(
											"UserImage"));
							// Marks the launch as coming from a push, then the shared finish below
							// closes this activity.
							tiltIntent.putExtra("FromNewPush", true);
							startActivity(tiltIntent);
							break;
						default:
							break;
						}
					}
					// Runs for every other case, so any tap on the dialog ends this activity after
					// its target has been started.
					finish();
				}
			};
			 // Builds the incident-style alert from the title, source name and panic flag, with m
			 // as the tap handler.
			 dialog = Funcs.timerShowAlertOnNewDesign(message, SourceName,
				showPanic, tContext, m);
			 dialog.show();
		}
		else {
			
			m = new OnClickListener() {

				@Override
				public void onClick(View v) {
					// ALARM, PRIVATEMESSAGE and IMERMESSAGE all open MsgActivity with the "info"
					// extra as MessageId; other types open nothing.
					switch (pid) {
					case ALARM: {
						Intent msgIntent = new Intent(DialogActivity.this,
								MsgActivity.class);
						msgIntent.putExtra("MessageId", intent.getExtras().getString("info"));
						startActivity(msgIntent);
						break;
					}
					case PRIVATEMESSAGE: {
						Intent msgIntent = new Intent(DialogActivity.this,
								MsgActivity.class);
						msgIntent.putExtra("MessageId", intent.getExtras().getString("info"));
						startActivity(msgIntent);
						break;
					}
					case IMERMESSAGE: {
						Intent msgIntent = new Intent(DialogActivity.this,
								MsgActivity.class);
						msgIntent.putExtra("MessageId", intent.getExtras().getString("info"));
						startActivity(msgIntent);
						break;
					}
					// Same loading flow as INCIDENTPANIK, but without the Funcs.ToClose check.
					case INCIDENT: {
						final Dialog progress = Funcs.showProgress(
								getResources().getString(R.string.loadingData),
								DialogActivity.this);
						// The "eventId" extra must parse as an integer.
						int eventId = Integer.parseInt(intent.getExtras().getString("eventId"));
						SA.GetOrganizationEvent(eventId,
								new GMSUserGetMessageDetailsDone(){

									@Override
									public void getMessageDetailsDone(
											String res, boolean succeded,
											JSONObject detailsJson) {
										// A failed load closes the progress dialog and this
										// activity.
										if (!succeded) {
											progress.dismiss();
											finish();
											return;
										}
										EventBase event;
										event = new EventBase();
										event = EventBase.EventFormType(detailsJson);
										// Static hand-off to the incident screens, set before
										// starting them.
										IncidentTabActivity.eventBase = event;
										IncidentDetailsAllActivitynew.eventBase = event;
										Intent intent2 = new Intent(
												DialogActivity.this,
												IncidentDetailsAllActivitynew.class);
										intent2.putExtra("FromNewPush1", true);
										intent2.putExtra("", intent.getExtras().getString("info"));
										// The progress dialog is dismissed before the next screen
										// starts and this activity finishes.
										progress.dismiss();
										startActivity(intent2);
										finish();
									}
								});
						// This screen finishes once the event has loaded.
						return;
					}
					default:
						break;
					}
					// Finishes for every other pid, including those that open nothing.
					finish();
				}
			};
			 dialog = Funcs.PushtimerShowAlert(message, tContext,
					m);
			 // The dialog shown is the one this call returns, built with the same message and
			 // listener.
			 dialog = Funcs.timerShowAlertForDialogActivityNew(this, message, this, m);
			 dialog.show();
		}

	}

	/**
	 * Clean-up runs on every exit path, including the close control and the finish calls in the
	 * listeners.
	 */
	@Override
	protected void onDestroy() {
		// A tapped route point's receiver, location fetcher and stillness check end with the screen.
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver was never
			// registered, that is, when no row was tapped; the empty catch absorbs that case.
			unregisterReceiver(routesLocationUpdateReceiver);
		} catch (Exception e) {
		}
		// Null when no row was tapped.
		if (geofetcher != null)
			geofetcher.Close();
		// Cancelling stops any further runs of the stillness check; without it the Timer thread
		// would keep running after the activity is gone.
		if (timer != null)
			timer.cancel();
		// Called last, after the activity's own resources are released.
		super.onDestroy();
	}

}
